/*
 * Shows a privacy alert as an AppCompat dialog themed for privacy alerts and reports the id of the
 * pressed button through the completion. Buttons are mapped onto the dialog's three slots by their
 * role. The return value tells the caller whether a dialog was shown at all.
 */
package games.my.mrgs.privacy.internal

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import games.my.mrgs.privacy.MRGSPrivacyAlert
import games.my.mrgs.privacy.MRGSPrivacyAlertButton
import games.my.mrgs.privacy.MRGSPrivacyAlertPresenter
import games.my.mrgs.privacy.R
import games.my.mrgs.utils.optional.Consumer

// Shows a privacy alert as a plain, non-cancelable system dialog and hands
// the id of the pressed button to the completion.
class AndroidAlertPresenter : MRGSPrivacyAlertPresenter {

    override fun present(
        alert: MRGSPrivacyAlert,
        host: Activity,
        completion: Consumer<String>,
    ): Boolean {
        // Returning false tells the caller that no dialog was shown and that the completion will
        // never be called.
        if (host.isFinishing || host.isDestroyed) {
            return false
        }

        val builder = AlertDialog.Builder(host, R.style.MRGSPrivacyAlertTheme)
            .setTitle(alert.title)
            .setMessage(alert.message)
            .setCancelable(false)

        // The first normal button becomes the positive one, any later ones neutral.
        var positionAssigned = false
        alert.buttons.forEach { button ->
            when (button.role) {
                MRGSPrivacyAlertButton.Role.NORMAL -> {
                    if (!positionAssigned) {
                        builder.setPositiveButton(button.title) { _, _ ->
                            completion.accept(button.id)
                        }
                        positionAssigned = true
                    } else {
                        // The dialog has a single neutral slot, so a third normal button replaces
                        // the second one; likewise a second CANCEL button replaces the first in
                        // the negative slot.
                        builder.setNeutralButton(button.title) { _, _ ->
                            completion.accept(button.id)
                        }
                    }
                }
                MRGSPrivacyAlertButton.Role.CANCEL -> {
                    builder.setNegativeButton(button.title) { _, _ ->
                        completion.accept(button.id)
                    }
                }
            }
        }

        builder.show()
        return true
    }
}
