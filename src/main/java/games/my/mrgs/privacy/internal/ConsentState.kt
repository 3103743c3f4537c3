package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyException

import java.util.ArrayList

/**
 * Mutable consent result for one controller. It starts unresolved with no error.
 */
internal class ConsentState(val adapter: PrivacyFlowController) {
    /**
     * Holds untyped events; any type may be queued.
     */
    val pendingEvents: ArrayList<Any> = ArrayList()
    var resolved: Boolean = false
    var exception: MRGSPrivacyException? = null
}
