package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.LoomitAdSimulationMediation
import com.weldedor.android.xmediator.core.internal.CoreDependencies

/** Whether the suite was opened, and whether the app runs on the simulated (Loomit) network only. */
class DebuggingSuiteRepository {
    @Volatile
    private var opened = false

    @Volatile
    var isLoomitScope = false
        private set

    fun init() {
        val networks = CoreDependencies.sdkInitializer.value.config?.networks?.values.orEmpty()
        isLoomitScope = networks.isNotEmpty() && networks.all { it.className == LoomitAdSimulationMediation::class.java.name }
    }

    fun setDebuggingSuiteOpened() {
        opened = true
    }

    fun wasDebuggingSuiteOpened(): Boolean = opened
}
