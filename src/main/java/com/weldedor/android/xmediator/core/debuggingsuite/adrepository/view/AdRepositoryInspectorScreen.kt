/*
 * Builds the inspector screen: a RecyclerView with the general-info section above one card per
 * loader, both fed from the view model's flows. Card buttons show or pop the best cached ad,
 * override its eCPM through a number dialog, or share a metrics summary as text. The collectors
 * and the view model's own work run on one MainScope, which close cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProvider
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation.AdRepositoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter.AdRepositoryGeneralAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter.AdRepositoryInspectorAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.SuiteScreen
import com.weldedor.android.xmediator.core.internal.AppUptimeProviderImpl
import com.weldedor.android.xmediator.core.internal.CacheStateProviderImpl
import com.weldedor.android.xmediator.core.internal.MetricsSummaryFormatterImpl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The ad-repository inspector: general uptimes, then one card per loader, refreshed every second. */
internal class AdRepositoryInspectorScreen(activity: Activity) : SuiteScreen {
    /**
     * Owns every coroutine of the screen and lives until close.
     */
    private val scope = MainScope()
    /**
     * The session comes in as a lambda, so it is read whenever the view model calls it.
     */
    val viewModel = AdRepositoryInspectorViewModel(
        AdRepositoryInspectorDataProvider(), scope, CacheStateProviderImpl(), AppUptimeProviderImpl(),
        { AppUptimeProviderImpl.session() }, MetricsSummaryFormatterImpl(),
    )
    val general = AdRepositoryGeneralAdapter()
    val cards = AdRepositoryInspectorAdapter().apply {
        onShowClick = { viewModel.showAd(activity, it.type) }
        onPopClick = { viewModel.popCache(it.type) }
        // The dialog always edits index 0, the best cached ad. Text that does not parse as a
        // float, such as an empty field, changes nothing.
        onEditClick = { info ->
            val input = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
            AlertDialog.Builder(activity).setTitle("eCPM of the best cached ad").setView(input)
                .setPositiveButton("Apply") { _, _ -> input.text.toString().toFloatOrNull()?.let { viewModel.overrideAdEcpm(info.type, it, 0) } }
                .show()
        }
        // Nothing is shared when the view model returns no summary for the loader.
        onShareClick = { info ->
            viewModel.metricsSummaryJson(info.type)?.let { json ->
                activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, json), "Share metrics"))
            }
        }
    }
    override val view = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // ConcatAdapter puts the general section first and the cards after it.
        adapter = ConcatAdapter(general, cards)
    }

    init {
        // Each flow feeds its own adapter; the collectors stop when the scope is cancelled.
        scope.launch { viewModel.configurations.collect { cards.submitList(it) } }
        scope.launch { viewModel.generalInfo.collect { general.submitInfo(it) } }
        // One load right away, then periodic refreshes until onCleared.
        viewModel.loadData()
        viewModel.startAutoRefresh()
    }

    override fun close() {
        // The view model is cleared before the scope is cancelled.
        viewModel.onCleared()
        scope.cancel()
    }
}
