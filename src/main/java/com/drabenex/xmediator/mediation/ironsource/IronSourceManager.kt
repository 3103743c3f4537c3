/*
 * Keeps a per-manager map from instance id to a weakly held listener, so at most one live adapter
 * owns each id; all public methods synchronize on the manager instance.
 */
package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference

abstract class IronSourceManager {
    private val instancesMap = HashMap<String, WeakReference<Any?>>()

    @Synchronized
    fun registerAdapter(instanceId: String, listener: Any?): Boolean = if (hasListener(instanceId)) {
        false
    } else {
        putListener(instanceId, listener)
        true
    }

    @Synchronized
    fun unregisterAdapter(instanceId: String, listener: Any?) {
        if (isListenerRegistered(instanceId, listener)) instancesMap.remove(instanceId)
    }

    @Synchronized
    fun getInstance(instanceId: String): Any? = instancesMap[instanceId]?.get()

    /**
     * An entry whose listener was garbage-collected counts as free, so registerAdapter overwrites
     * it.
     */
    private fun hasListener(instanceId: String): Boolean = instancesMap[instanceId]?.get() != null

    private fun putListener(instanceId: String, listener: Any?) {
        instancesMap[instanceId] = WeakReference(listener)
    }

    /**
     * Compares by identity, not by equals.
     */
    private fun isListenerRegistered(instanceId: String, listener: Any?): Boolean =
        instancesMap[instanceId]?.get() === listener
}
