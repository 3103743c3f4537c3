/*
 * Shows a card whose header click is handed to the caller and whose body is rebuilt from a list of
 * entries on every bind while expanded. bind sets the title and chevron, then walks the entries by
 * position. A child already at that index is rebound if its layout fits the entry type, replaced
 * by a freshly inflated view if not, and a new view is appended when no child exists there.
 * Leftover trailing children are removed afterwards. bindEntry holds no state and writes one
 * entry's data into one row view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R

/**
 * Reusable card used in the ad-repository drilldown. It holds a header (title + collapse icon)
 * and a container of "entries" that can be metric rows, collapsible subheaders, or nested
 * metric cards. Existing row views are reused by position when their layout matches the entry.
 */
internal class AdRepositoryMetricsCardView(context: Context) : FrameLayout(context) {

    /**
     * Each kind of row maps to its own layout in bind and to one branch of bindEntry.
     */
    sealed interface Entry {
        data class Metric(val label: String, val value: String) : Entry
        data class Subheader(val title: String) : Entry
        /**
         * onToggle is only wired to the row's click, and expanded only picks the chevron, so the
         * caller must bind again with a new entry list to change what is shown.
         */
        data class CollapsibleSubheader(
            val title: String,
            val expanded: Boolean,
            val onToggle: () -> Unit,
        ) : Entry

        /**
         * The metrics are shown as nested metric rows, which are rebuilt from scratch on every
         * bind rather than reused.
         */
        data class MetricCard(
            val title: String,
            val subtitle: String?,
            val metrics: List<Metric>,
        ) : Entry
    }

    /**
     * The layout must be inflated here before any of the getters below are used, since each of
     * them looks up a view inside it.
     */
    init {
        inflate(context, R.layout.com_weldedor_layout_ad_repository_metrics_card, this)
    }

    /**
     * Each getter runs findViewById on every access instead of caching the view.
     */
    private val header: LinearLayout get() = findViewById(R.id.metricsCardHeader)
    private val titleText: TextView get() = findViewById(R.id.metricsCardTitle)
    private val collapseIcon: ImageView get() = findViewById(R.id.metricsCardCollapseIcon)
    private val rowsContainer: LinearLayout get() = findViewById(R.id.metricsCardRows)

    /**
     * entries is a lambda so the list is only built while expanded. When collapsed, the old child
     * rows stay attached but are hidden with the container, and they are rebound on the next
     * expanded bind.
     */
    fun bind(
        title: String,
        expanded: Boolean,
        onClick: () -> Unit,
        entries: () -> List<Entry>,
    ) {
        titleText.text = title
        collapseIcon.setImageResource(
            if (expanded) R.drawable.com_weldedor_drawable_chevron_down
            else R.drawable.com_weldedor_drawable_chevron_right,
        )

        rowsContainer.visibility = if (expanded) VISIBLE else GONE
        // The listener is replaced on each bind, so only the latest onClick fires.
        header.setOnClickListener { onClick() }

        if (expanded) {
            // Entries are only built while the card is expanded
            val entryList = entries()
            entryList.forEachIndexed { index, entry ->
                val existing = rowsContainer.getChildAt(index)
                if (existing == null) {
                    val layoutRes = when (entry) {
                        is Entry.Metric -> R.layout.com_weldedor_layout_ad_repository_metric_row
                        is Entry.Subheader -> R.layout.com_weldedor_layout_ad_repository_metric_subheader
                        is Entry.CollapsibleSubheader ->
                            R.layout.com_weldedor_layout_ad_repository_metric_collapsible_subheader

                        is Entry.MetricCard -> R.layout.com_weldedor_layout_ad_repository_metric_placement_card
                    }
                    val view = LayoutInflater.from(context)
                        .inflate(layoutRes, rowsContainer, false)
                    bindEntry(view, entry)
                    rowsContainer.addView(view, index)
                    return@forEachIndexed
                }

                // The kind of an existing row is inferred from the ids it contains. Metric also
                // requires metricCardTitle to be absent, because a placement card holds nested
                // metric rows with metricLabel that findViewById would otherwise find.
                val matchesLayout = when (entry) {
                    is Entry.Metric -> existing.findViewById<View?>(R.id.metricLabel) != null &&
                        existing.findViewById<View?>(R.id.metricCardTitle) == null

                    is Entry.Subheader -> existing.findViewById<View?>(R.id.metricSubheader) != null
                    is Entry.CollapsibleSubheader ->
                        existing.findViewById<View?>(R.id.collapsibleSubheaderTitle) != null

                    is Entry.MetricCard -> existing.findViewById<View?>(R.id.metricCardTitle) != null
                }

                if (matchesLayout) {
                    bindEntry(existing, entry)
                } else {
                    // Removing and then adding at the same index keeps the rows in entry order.
                    rowsContainer.removeViewAt(index)
                    val layoutRes = when (entry) {
                        is Entry.Metric -> R.layout.com_weldedor_layout_ad_repository_metric_row
                        is Entry.Subheader -> R.layout.com_weldedor_layout_ad_repository_metric_subheader
                        is Entry.CollapsibleSubheader ->
                            R.layout.com_weldedor_layout_ad_repository_metric_collapsible_subheader

                        is Entry.MetricCard -> R.layout.com_weldedor_layout_ad_repository_metric_placement_card
                    }
                    val view = LayoutInflater.from(context)
                        .inflate(layoutRes, rowsContainer, false)
                    bindEntry(view, entry)
                    rowsContainer.addView(view, index)
                }
            }
            // Trim trailing views if count shrank
            while (rowsContainer.childCount > entryList.size) {
                // Example: 5 children and 3 entries leave indices 0 to 2 bound, then remove the
                // children at 4 and then 3.
                rowsContainer.removeViewAt(rowsContainer.childCount - 1)
            }
        }
    }

    private companion object {
        /**
         * Uses only the given view and its context, so it needs no card state. The view must come
         * from the layout chosen for that entry's type so that the looked-up ids exist.
         */
        fun bindEntry(view: View, entry: Entry) {
            when (entry) {
                is Entry.Metric -> {
                    view.findViewById<TextView>(R.id.metricLabel).text = entry.label
                    view.findViewById<TextView>(R.id.metricValue).text = entry.value
                }

                is Entry.Subheader ->
                    view.findViewById<TextView>(R.id.metricSubheader).text = entry.title

                is Entry.CollapsibleSubheader -> {
                    view.findViewById<TextView>(R.id.collapsibleSubheaderTitle).text = entry.title
                    view.findViewById<ImageView>(R.id.collapsibleSubheaderChevron).setImageResource(
                        if (entry.expanded) R.drawable.com_weldedor_drawable_chevron_down
                        else R.drawable.com_weldedor_drawable_chevron_right,
                    )
                    // A reused row gets a new listener on each bind, so it calls only the newest
                    // onToggle.
                    view.setOnClickListener { entry.onToggle() }
                }

                is Entry.MetricCard -> {
                    view.findViewById<TextView>(R.id.metricCardTitle).text = entry.title
                    view.findViewById<TextView>(R.id.metricCardSubtitle).apply {
                        text = entry.subtitle
                        // The text is still assigned when subtitle is null; the view is hidden for
                        // null or empty.
                        visibility = if (entry.subtitle.isNullOrEmpty()) GONE else VISIBLE
                    }

                    val nestedContainer = view.findViewById<LinearLayout>(R.id.metricCardRows)
                    // Clearing first stops nested rows from piling up when a reused card is bound
                    // again.
                    nestedContainer.removeAllViews()
                    entry.metrics.forEach { metric ->
                        val nested = LayoutInflater.from(view.context).inflate(
                            R.layout.com_weldedor_layout_ad_repository_metric_row,
                            nestedContainer,
                            false,
                        )
                        nested.findViewById<TextView>(R.id.metricLabel).text = metric.label
                        nested.findViewById<TextView>(R.id.metricValue).text = metric.value
                        nestedContainer.addView(nested)
                    }
                }
            }
        }
    }
}
