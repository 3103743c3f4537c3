package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

/**
 * Forwards expiration events to a [delegate]. An event that arrives while no delegate is set
 * is kept and replayed once to the next non-null delegate that gets assigned.
 */
class ReplayOnceExpirationListener : AdapterExpirationListener {

    private var pendingInfo: AdapterExpirationInfo? = null

    var delegate: AdapterExpirationListener? = null
        set(value) {
            // The replay runs before the field is assigned, so it also fires when the same
            // delegate is set again.
            val info = pendingInfo
            // Setting null keeps any pending event for a later delegate.
            if (info != null && value != null) {
                value.onExpired(info)
                pendingInfo = null
            }
            field = value
        }

    override fun onExpired(info: AdapterExpirationInfo) {
        // Only one event is held, and a newer one replaces an older one.
        delegate?.onExpired(info) ?: run { pendingInfo = info }
    }
}
