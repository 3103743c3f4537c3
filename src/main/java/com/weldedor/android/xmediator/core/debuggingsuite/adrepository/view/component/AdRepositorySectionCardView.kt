/*
 * Renders one ad repository entry from a ConfigInfo as a card with a header, a cache count badge,
 * four collapsible subsections (configuration, placements, cached items, metrics) and four action
 * chip buttons. The constructor inflates the layout, caches the child views and styles the chips
 * once. bind is then called again for each new state with the data, the expansion flags and the
 * click callbacks. Header clicks only invoke those callbacks and the card never toggles a section
 * itself, so the caller holds the expansion state and must rebind with new flags. Placement and
 * cached item rows are rebuilt on every bind, while the metrics view is created once and reused.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.applyChipStyle
import com.weldedor.android.xmediator.core.internal.ShowableAdType
import com.weldedor.android.xmediator.core.internal.adTypeTitle

@SuppressLint("ClickableViewAccessibility")
internal class AdRepositorySectionCardView(context: Context) : LinearLayout(context) {

    private val titleText: TextView
    private val subtitleText: TextView
    private val countBadge: TextView
    private val headerRow: LinearLayout
    private val contentContainer: LinearLayout
    private val collapseIcon: ImageView
    private val emptyStateText: TextView
    private val itemsContainer: LinearLayout
    private val popButton: Button
    private val editButton: Button
    private val showButton: Button
    private val shareButton: Button

    private val configurationCard: View
    private val configurationHeaderRow: LinearLayout
    private val configurationCollapseIcon: ImageView
    private val configurationView: AdRepositoryConfigurationView

    private val placementsCountBadge: TextView
    private val placementsHeaderRow: LinearLayout
    private val placementsCollapseIcon: ImageView
    private val placementsContainer: LinearLayout

    private val cacheCountBadge: TextView
    private val cacheHeaderRow: LinearLayout
    private val cacheContentContainer: LinearLayout
    private val cacheCollapseIcon: ImageView

    private val metricsDivider: View
    private val metricsHeaderRow: LinearLayout
    private val metricsCollapseIcon: ImageView
    private val metricsContainer: FrameLayout
    /**
     * Stays null until a bind arrives with metrics present and the metrics section expanded. After
     * that it remains a child of metricsContainer and is rebound in place, so only the container's
     * visibility hides it.
     */
    private var metricsSectionView: AdRepositoryMetricsSectionView? = null

    init {
        orientation = VERTICAL
        // Passing this as the root attaches the inflated children to this card, which the
        // findViewById calls below rely on.
        inflate(context, R.layout.com_weldedor_layout_ad_repository_section_card, this)
        titleText = findViewById(R.id.titleText)
        subtitleText = findViewById(R.id.subtitleText)
        countBadge = findViewById(R.id.countBadge)
        headerRow = findViewById(R.id.headerRow)
        contentContainer = findViewById(R.id.contentContainer)
        collapseIcon = findViewById(R.id.collapseIcon)
        emptyStateText = findViewById(R.id.emptyStateText)
        itemsContainer = findViewById(R.id.itemsContainer)
        popButton = findViewById(R.id.popButton)
        editButton = findViewById(R.id.editButton)
        showButton = findViewById(R.id.showButton)
        shareButton = findViewById(R.id.shareButton)

        configurationCard = findViewById(R.id.configurationCard)
        configurationHeaderRow = findViewById(R.id.configurationHeaderRow)
        configurationCollapseIcon = findViewById(R.id.configurationCollapseIcon)
        configurationView = findViewById(R.id.configurationView)

        placementsCountBadge = findViewById(R.id.placementsCountBadge)
        placementsHeaderRow = findViewById(R.id.placementsHeaderRow)
        placementsCollapseIcon = findViewById(R.id.placementsCollapseIcon)
        placementsContainer = findViewById(R.id.placementsContainer)

        cacheCountBadge = findViewById(R.id.cacheCountBadge)
        cacheHeaderRow = findViewById(R.id.cacheHeaderRow)
        cacheContentContainer = findViewById(R.id.cacheContentContainer)
        cacheCollapseIcon = findViewById(R.id.cacheCollapseIcon)

        metricsDivider = findViewById(R.id.metricsDivider)
        metricsHeaderRow = findViewById(R.id.metricsHeaderRow)
        metricsCollapseIcon = findViewById(R.id.metricsCollapseIcon)
        metricsContainer = findViewById(R.id.metricsContainer)

        // Chip colors do not depend on bound data, so they are set once here. bind only toggles
        // isEnabled, which selects the disabled colors built in styleChipButton.
        styleChipButton(showButton, R.color.com_weldedor_color_ad_repository_chip_green_background, R.color.com_weldedor_color_ad_repository_chip_green_text)
        styleChipButton(editButton, R.color.com_weldedor_color_ad_repository_chip_blue_background, R.color.com_weldedor_color_ad_repository_chip_blue_text)
        styleChipButton(popButton, R.color.com_weldedor_color_ad_repository_chip_red_background, R.color.com_weldedor_color_ad_repository_chip_red_text)
        styleChipButton(shareButton, R.color.com_weldedor_color_ad_repository_chip_neutral_background, R.color.com_weldedor_color_ad_repository_chip_neutral_text)
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        info: ConfigInfo,
        expanded: Boolean,
        configurationExpanded: Boolean,
        placementsExpanded: Boolean,
        cacheExpanded: Boolean,
        metricsExpanded: Boolean,
        onHeaderClick: () -> Unit,
        onConfigurationHeaderClick: () -> Unit,
        onPlacementsHeaderClick: () -> Unit,
        onCacheHeaderClick: () -> Unit,
        onMetricsHeaderClick: () -> Unit,
        onPopClick: () -> Unit,
        onEditClick: () -> Unit,
        onShowClick: () -> Unit,
        onShareClick: () -> Unit,
    ) {
        titleText.text = adTypeTitle(info.type)

        // Picks the singular form only for exactly one: 1 gives "1 placement", while 0 or 3 give
        // "0 placements" or "3 placements".
        val placementCountLabel = if (info.placements.size == 1) "placement" else "placements"
        subtitleText.text = "min ${info.minCache} · max ${info.maxCache} · " +
            "${info.placements.size} $placementCountLabel"

        // The first true branch wins. With minCache 2 and maxCache 5, a count of 1 is RED, 3 is
        // YELLOW, and 5 or more is GREEN.
        val badgeStyle = when {
            info.cacheCount < info.minCache -> AdRepositoryChipStyle.RED
            info.cacheCount < info.maxCache -> AdRepositoryChipStyle.YELLOW
            else -> AdRepositoryChipStyle.GREEN
        }
        countBadge.applyChipStyle(badgeStyle)
        countBadge.text = info.cacheCount.toString()

        // Uses the same style and number as the header badge so that the two badges always agree.
        cacheCountBadge.applyChipStyle(badgeStyle)
        cacheCountBadge.text = info.cacheCount.toString()

        placementsCountBadge.text = info.placements.size.toString()

        // The helper takes a collapsed flag, hence the negation of the expanded flags here and
        // below.
        setSectionCollapsed(!expanded, contentContainer, collapseIcon)
        headerRow.setOnClickListener { onHeaderClick() }

        // Configuration
        setSectionCollapsed(!configurationExpanded, configurationCard, configurationCollapseIcon)
        configurationHeaderRow.setOnClickListener { onConfigurationHeaderClick() }
        // Binds only while the section is open. A collapsed section keeps its last content,
        // hidden.
        if (configurationExpanded) {
            configurationView.bind(info)
        }

        // Placements
        setSectionCollapsed(!placementsExpanded, placementsContainer, placementsCollapseIcon)
        placementsHeaderRow.setOnClickListener { onPlacementsHeaderClick() }
        if (placementsExpanded) {
            // Clears earlier rows first; otherwise each bind would append a duplicate set.
            placementsContainer.removeAllViews()
            if (info.placements.isEmpty()) {
                placementsContainer.addView(TextView(context).apply {
                    text = "No placements"
                    gravity = Gravity.CENTER
                    setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary))
                    textSize = 13f
                    val d = resources.displayMetrics.density
                    setPadding(0, (12 * d).toInt(), 0, (20 * d).toInt())
                })
            } else {
                // Sorts by name, using the id for a placement with no name, so unnamed and named
                // placements interleave in one ordering.
                info.placements.sortedBy { it.name ?: it.id }.forEach { placement ->
                    placementsContainer.addView(
                        AdRepositoryPlacementRowView(context).apply { bind(placement) },
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                    )
                }
            }
        } else {
            // A collapsed section holds no rows; they are recreated when it is expanded again.
            placementsContainer.removeAllViews()
        }

        // Cache items
        setSectionCollapsed(!cacheExpanded, cacheContentContainer, cacheCollapseIcon)
        cacheHeaderRow.setOnClickListener { onCacheHeaderClick() }

        // Action buttons
        popButton.setOnClickListener { onPopClick() }
        editButton.setOnClickListener { onEditClick() }
        showButton.setOnClickListener { onShowClick() }

        if (cacheExpanded) {
            itemsContainer.removeAllViews()
            val hasItems = info.cachedItems.isNotEmpty()
            // The empty message and the list are mutually exclusive. They are only updated while
            // the cache section is expanded.
            emptyStateText.visibility = if (hasItems) GONE else VISIBLE
            itemsContainer.visibility = if (hasItems) VISIBLE else GONE
            info.cachedItems.forEachIndexed { index, item ->
                val row = AdRepositoryCachedItemRowView(context)
                row.bind(item)
                // Hides the divider under the last row. With three items, indices 0 and 1 show it
                // and index 2 (lastIndex) does not.
                row.setDividerVisible(index < info.cachedItems.lastIndex)
                itemsContainer.addView(
                    row,
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                )
            }
        } else {
            itemsContainer.removeAllViews()
        }

        // Show metrics sections only if metrics exist
        val hasMetrics = info.metrics != null
        // Without metrics the whole metrics block, divider and header included, is hidden whatever
        // metricsExpanded says.
        metricsDivider.visibility = if (hasMetrics) VISIBLE else GONE
        metricsHeaderRow.visibility = if (hasMetrics) VISIBLE else GONE
        // The content needs both metrics and the expanded flag, unlike the header, which needs
        // only metrics.
        metricsContainer.visibility = if (hasMetrics && metricsExpanded) VISIBLE else GONE

        // The chevron is set directly rather than through setSectionCollapsed, because the
        // container's visibility also depends on hasMetrics.
        metricsCollapseIcon.setImageResource(
            if (metricsExpanded) R.drawable.com_weldedor_drawable_chevron_down
            else R.drawable.com_weldedor_drawable_chevron_right,
        )
        metricsHeaderRow.setOnClickListener { onMetricsHeaderClick() }

        // Share button
        shareButton.visibility = if (hasMetrics) VISIBLE else GONE
        // The share chip is visible only when metrics exist.
        shareButton.setOnClickListener { onShareClick() }

        // Bind metrics content
        val metrics = info.metrics
        // Binds metrics only when they are present and the section is open. Otherwise an existing
        // metrics view keeps its old data inside the hidden container.
        if (metrics != null && metricsExpanded) {
            // Maps placement id to name and drops placements that have no name. With a repeated
            // id, toMap keeps the last pair.
            val placementsMap = info.placements
                .mapNotNull { p -> p.name?.let { p.id to it } }
                .toMap()
            // Creates and attaches the metrics view on first use, then reuses it on later binds
            // instead of adding another child.
            val metricsView = metricsSectionView
                ?: AdRepositoryMetricsSectionView(context).also { v ->
                    metricsSectionView = v
                    metricsContainer.addView(v, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    ))
                }
            metricsView.bind(info.type, metrics, placementsMap)
        }

        // Disable actions based on state
        popButton.isEnabled = info.cacheCount > 0
        // Pop and edit are disabled when the cache is empty, which switches them to the disabled
        // chip colors.
        editButton.isEnabled = info.cacheCount > 0
        // Show depends only on the ad type being a ShowableAdType, not on how many items are
        // cached.
        val canShow = info.type is ShowableAdType
        showButton.isEnabled = canShow
    }

    /**
     * Builds a state-aware background and text color for a chip. The disabled colors are shared by
     * all chips, and the enabled colors come from the given resources.
     */
    private fun styleChipButton(button: Button, chipBackground: Int, chipText: Int) {
        val bgColor = button.context.getColor(chipBackground)
        val textColor = button.context.getColor(chipText)
        val disabledBg = button.context.getColor(R.color.com_weldedor_color_ad_repository_button_disabled_background)
        val disabledText = button.context.getColor(R.color.com_weldedor_color_ad_repository_button_disabled_text)

        val drawable = StateListDrawable().apply {
            // StateListDrawable uses the first matching entry, so the not-enabled state must be
            // added before the wildcard, which matches every state.
            addState(
                intArrayOf(-android.R.attr.state_enabled),
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // The 8dp radius is truncated to whole pixels. At density 2.75, 8 × 2.75 =
                    // 22.0 gives 22 px.
                    cornerRadius = (8 * resources.displayMetrics.density).toInt().toFloat()
                    setColor(disabledBg)
                },
            )
            addState(
                StateSet.WILD_CARD,
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = (8 * resources.displayMetrics.density).toInt().toFloat()
                    setColor(bgColor)
                },
            )
        }

        button.background = drawable
        // The empty state set matches everything, so it comes last, as with the drawable. Disabled
        // text pairs with the first set and the chip's own color with the second.
        button.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(disabledText, textColor),
            ),
        )
    }

    /**
     * Holds the section toggling helper, which needs no card state and is used by bind for the
     * main, configuration, placements and cache sections.
     */
    private companion object {
        /**
         * True hides the content and shows the right chevron; false shows the content with the
         * down chevron.
         */
        fun setSectionCollapsed(collapsed: Boolean, content: View, icon: ImageView) {
            content.visibility = if (collapsed) GONE else VISIBLE
            icon.setImageResource(
                if (collapsed) R.drawable.com_weldedor_drawable_chevron_right
                else R.drawable.com_weldedor_drawable_chevron_down,
            )
        }
    }
}
