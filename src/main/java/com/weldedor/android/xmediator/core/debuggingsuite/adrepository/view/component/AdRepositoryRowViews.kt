/*
 * Builds the ad-repository rows out of inflated label/value rows. Each view clears itself on bind
 * and rebuilds its rows through addMetricRow, so it can be rebound with new data without stacking
 * old rows. The metrics section lists a loader's counters and then its placements. The cached-item
 * row shows one ad and ends with a divider of at least one pixel, which the caller can hide.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.formatUptime
import com.weldedor.android.xmediator.core.internal.CachedAd
import com.weldedor.android.xmediator.core.internal.LoaderMetrics
import com.weldedor.android.xmediator.core.internal.LoaderName
import com.weldedor.android.xmediator.core.internal.LoaderNameFormatter

/**
 * Inflates with this layout as parent but attachToRoot false, so the row gets this LinearLayout's
 * layout params; addView then attaches it once.
 */
private fun LinearLayout.addMetricRow(label: String, value: String) {
    val row = LayoutInflater.from(context).inflate(R.layout.com_weldedor_layout_ad_repository_metric_row, this, false)
    row.findViewById<TextView>(R.id.metricLabel).text = label
    row.findViewById<TextView>(R.id.metricValue).text = value
    addView(row)
}

/** A loader's counters; placements show by name where they have one. */
internal class AdRepositoryMetricsSectionView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun bind(type: LoaderName, metrics: LoaderMetrics, placementNames: Map<String, String>) {
        // Clears earlier rows so repeated binds don't append duplicates.
        removeAllViews()
        addMetricRow("Loader", LoaderNameFormatter.format(type))
        addMetricRow("Requests", metrics.requests.toString())
        addMetricRow("Fills", metrics.fills.toString())
        addMetricRow("No fills", metrics.noFills.toString())
        addMetricRow("Expired", metrics.expired.toString())
        addMetricRow("Popped", metrics.popped.toString())
        // Each placement adds a row with its id as label and its name as value, in the map's
        // iteration order.
        placementNames.forEach { (id, name) -> addMetricRow(id, name) }
    }
}

/** One cached ad: its placement, network, eCPM and age. */
internal class AdRepositoryCachedItemRowView(context: Context) : LinearLayout(context) {
    /**
     * One divider view is reused across binds; removeAllViews detaches it first, so adding it
     * again below is allowed.
     */
    private val divider = View(context).apply {
        setBackgroundColor(context.getColor(R.color.com_weldedor_color_ad_repository_divider))
    }

    init {
        orientation = VERTICAL
    }

    fun bind(item: CachedAd) {
        removeAllViews()
        // Formats with the default locale, so an eCPM of 1.234 shows as 1.23, or as 1,23 where the
        // comma is the decimal separator.
        addMetricRow(item.placementId, "%.2f".format(item.ecpm))
        // The label is the instance id of the last successful load, or empty when there is none;
        // the value is the milliseconds since caching, passed to formatUptime.
        addMetricRow(item.loadResult.lastSuccessful()?.config?.instanceId ?: "", formatUptime(System.currentTimeMillis() - item.cachedAtMs))
        // The height is the density truncated and kept at one pixel or more: density 2.75 gives 2
        // px, while 0.75 gives 0 and is raised to 1.
        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.density).toInt().coerceAtLeast(1)))
    }

    /**
     * GONE also removes the divider's space from the layout.
     */
    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) VISIBLE else GONE
    }
}
