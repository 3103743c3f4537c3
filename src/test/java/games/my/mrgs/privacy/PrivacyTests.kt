/*
 * Holds helpers shared by the privacy test classes. config builds an Android privacy config with a
 * chosen remote requirement and a short remote timeout. activity, await and press let a test drive
 * the flow on the main looper and click dialogs by their title. registerSandbox installs a content
 * provider whose single row gives the age gate a user status and an age range.
 */
package games.my.mrgs.privacy

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import games.my.mrgs.MRGSPlatform
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the privacy tests. */
internal object PrivacyTests {
    fun config(
        requirement: MRGSPrivacyRemoteConfigRequirement = MRGSPrivacyRemoteConfigRequirement.OPTIONAL,
        block: MRGSPrivacyConfig.Builder.() -> Unit = {},
    ): MRGSPrivacyConfig = MRGSPrivacyConfig.newBuilder("1000", "secret", MRGSPlatform.ANDROID).apply {
        // The 1.0 second timeout keeps the offline tests short. The block runs after it, so a test
        // can override any setting.
        remoteConfig.setRequirement(requirement).setTimeoutSeconds(1.0)
        block()
    }.build()

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        // Up to 1000 rounds of 10 ms looper time plus 10 ms real sleep, about 10 s of wall time.
        // The sleep lets background work, such as the server thread, make progress.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The player presses a button of the newest dialog titled [title] (the SDK's own or a consent form). */
    fun press(title: String, button: Int) {
        // Also requires the dialog to be showing, so a dismissed dialog with the same title is
        // never pressed.
        await("the dialog '$title'") { titleOf(ShadowDialog.getLatestDialog()) == title && ShadowDialog.getLatestDialog().isShowing }
        // Dialogs of any other type are left unpressed without failing.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(button).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(button).performClick()
        }
        // Runs the work posted by the click before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The AppCompat dialog's title is read from its title view. Any other dialog, or null, gives
     * no title.
     */
    fun titleOf(dialog: android.app.Dialog?): String? = when (dialog) {
        is AlertDialog -> shadowOf(dialog).title?.toString()
        is androidx.appcompat.app.AlertDialog -> dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()
        else -> null
    }

    fun registerSandbox(status: String, ageLower: Int?) {
        // Companion values are static, so they keep their last values across tests until set again
        // here.
        SandboxProvider.status = status
        SandboxProvider.ageLower = ageLower
        Robolectric.setupContentProvider(SandboxProvider::class.java, "mrgs_app_age_gate_sandbox")
    }

    /** The age gate's sandbox app (a provider the SDK asks before the store). */
    class SandboxProvider : ContentProvider() {
        companion object {
            var status = "VERIFIED"
            var ageLower: Int? = 18
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("responseStatus", "userStatus", "userId", "installId", "ageLower", "ageUpper", "mostRecentApprovalDate")).apply {
                // The upper age is the lower plus 2, so 25 gives 27. It is null when the lower age
                // is null.
                addRow(arrayOf<Any?>("NO_ERROR", status, null, "install-1", ageLower, ageLower?.let { it + 2 }, null))
            }

        /**
         * Only queries are needed. Each write or type call returns null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
