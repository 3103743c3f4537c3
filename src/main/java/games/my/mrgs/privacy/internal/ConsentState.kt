/*
 * Keeps the mutable consent progress for one PrivacyFlowController: whether it finished, its last
 * error, and the completions queued until then.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyException

import java.util.ArrayList

internal class ConsentState(val adapter: PrivacyFlowController) {
    /**
     * Completions waiting for the controller's first answer.
     */
    val pendingCompletions: ArrayList<(MRGSPrivacyException?) -> Unit> = ArrayList()
    var completed: Boolean = false
    var error: MRGSPrivacyException? = null
}
