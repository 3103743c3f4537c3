/*
 * Carries resolved CMP setup values; only the Didomi key, notice id and local configuration path
 * may be null.
 */
package games.my.mrgs.privacy.internal

internal data class CmpSetupOptions(
    val projectId: String,
    val projectSecret: String,
    val isTagForUnderAgeOfConsent: Boolean,
    val initTimeoutSeconds: Int,
    val syncWithFirebase: Boolean,
    val didomiApiKey: String?,
    val didomiNoticeId: String?,
    val didomiLocalConfigurationPath: String?,
)
