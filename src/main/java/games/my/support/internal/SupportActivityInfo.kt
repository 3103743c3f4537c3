package games.my.support.internal

/**
 * Manages SupportActivity-related information.
 */
internal object SupportActivityInfo {
    /**
     * Simple name of the support activity class.
     */
    const val ACTIVITY_NAME = "MyGamesSupportActivity"
}
