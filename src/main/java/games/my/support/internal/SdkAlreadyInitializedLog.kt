package games.my.support.internal

/**
 * Supplies the fixed log message stating that the SDK is already initialized.
 */
internal object SdkAlreadyInitializedLog : (() -> String) {
    override fun invoke(): String {
        return "SDK is already initialized"
    }
}
