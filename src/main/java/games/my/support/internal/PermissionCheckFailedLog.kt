package games.my.support.internal

/**
 * Supplies a fixed message for a failed self-permission check; no cause text is appended to it.
 */
internal object PermissionCheckFailedLog : (() -> String) {
    override fun invoke(): String {
        return "#checkSelfPermission failed, cause: "
    }
}
