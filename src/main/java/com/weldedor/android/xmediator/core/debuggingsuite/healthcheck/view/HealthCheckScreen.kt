/*
 * Shows the health check's verdict, its issues and the auto-badge switch. The screen builds a
 * DefaultHealthCheckService over the shared HealthCheck repository and gate and a
 * preferences-backed settings store. Three main-thread collectors then keep the state text, the
 * issue list and the switch in step with the service's flows. Flipping the switch writes the
 * choice back through the service, and close cancels all collectors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.SuiteScreen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Keeps the user's auto-badge choice in shared preferences. */
class PreferencesHealthCheckSettingsRepository(context: Context) : HealthCheckSettingsRepository {
    /**
     * Private preferences file, so the choice outlives the process.
     */
    private val prefs = context.getSharedPreferences("com.weldedor.debuggingsuite.healthcheck", Context.MODE_PRIVATE)
    /**
     * Read once at construction, defaulting to off; later changes go through
     * setAutoBadgeEnabledByUser.
     */
    override val autoBadgeEnabledByUser = MutableStateFlow(prefs.getBoolean(KEY, false))

    override suspend fun setAutoBadgeEnabledByUser(enabled: Boolean) {
        // apply() writes to disk in the background; the flow is updated right after, without
        // waiting for that write.
        prefs.edit().putBoolean(KEY, enabled).apply()
        autoBadgeEnabledByUser.value = enabled
    }

    private companion object {
        const val KEY = "auto_badge_enabled"
    }
}

/** The health check: its state, its issues and the auto-badge option. */
internal class HealthCheckScreen(activity: Activity) : SuiteScreen {
    private val scope = MainScope()
    private val service = DefaultHealthCheckService(
        HealthCheck.repository, HealthCheck.gateResolver, PreferencesHealthCheckSettingsRepository(activity),
    )
    val stateText = TextView(activity).apply { textSize = 16f; setPadding(16, 16, 16, 16) }
    private val issues = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Hidden until the service reports the option visible.
     */
    val autoBadge = Switch(activity).apply { text = "Show the health badge automatically"; visibility = View.GONE }
    override val view = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(stateText)
        addView(issues)
        addView(autoBadge)
    }

    init {
        scope.launch {
            service.observeState().collect { state ->
                stateText.text = when (state) {
                    is HealthCheckState.Ready -> "Ready"
                    is HealthCheckState.Warning -> "Warnings"
                    is HealthCheckState.Error -> if (state.initFailed) "Error: the SDK failed to initialize" else "Errors"
                }
                // Rebuilt from scratch on each state, so Ready leaves it empty.
                issues.removeAllViews()
                // Warning and Error both carry issues; any other state gives an empty list.
                val list = (state as? HealthCheckState.Warning)?.issues ?: (state as? HealthCheckState.Error)?.issues.orEmpty()
                list.forEach { issue ->
                    issues.addView(TextView(activity).apply { text = "${issue.severity}: ${issue.title}\n${issue.description}"; setPadding(16, 8, 16, 8) })
                }
            }
        }
        scope.launch { service.isAutoBadgeOptionVisible().collect { autoBadge.visibility = if (it) View.VISIBLE else View.GONE } }
        scope.launch {
            service.isAutoBadgeEnabledByUser().collect { enabled ->
                autoBadge.setOnCheckedChangeListener(null)
                autoBadge.isChecked = enabled
                // Each user toggle launches its write in the screen's scope, so closing the screen
                // cancels it.
                autoBadge.setOnCheckedChangeListener { _, checked -> scope.launch { service.setAutoBadgeEnabledByUser(checked) } }
            }
        }
    }

    /**
     * Stops all three collectors and any write still running.
     */
    override fun close() = scope.cancel()
}
