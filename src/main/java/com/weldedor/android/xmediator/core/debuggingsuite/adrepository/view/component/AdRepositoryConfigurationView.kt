/*
 * Builds a vertical read-only summary of one ConfigInfo entirely in code. It covers cache limits,
 * retry timing and, when present, a numbered list of IAF rules. bind discards all children and
 * rebuilds them, so repeated calls never stack rows. addHeading and addMetricRow append views in
 * call order, which is display order. Spacing values are in dp and are converted through the
 * display density.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.internal.LoaderName
import com.weldedor.android.xmediator.core.internal.LoaderNameFormatter
import kotlin.math.pow

internal class AdRepositoryConfigurationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }


    fun bind(info: ConfigInfo) {
        removeAllViews()       // ← siempre limpia antes de repintar
        addHeading("Cache", isFirst = true)
        addMetricRow("Min", info.minCache.toString())
        addMetricRow("Max", info.maxCache.toString())
        addMetricRow("Parallelism", info.parallelism.toString())
        addHeading("Retry load")

        val retry = info.retry
        // Milliseconds become seconds with two decimals. For example, 1500 shows as "1.50 s".
        // format uses the default locale, so the decimal separator can be a comma.
        val initialDelaySeconds = retry.initialDelayMillis.toDouble() / 1000.0
        addMetricRow("Initial delay", "%.2f s".format(initialDelaySeconds))
        addMetricRow("Multiplier", "x${retry.base}")
        // The largest delay is initial * base^limit. For example, initial 1000 ms, base 2 and
        // limit 3 give 8000 ms, shown as "8.00 s".
        val maxDelayMillis = retry.initialDelayMillis.toDouble() * retry.base.toDouble().pow(retry.limit.toDouble())
        addMetricRow("Max delay", "%.2f s".format(maxDelayMillis / 1000.0))


        // Sección IAF rules solo si está presente
        val iafRules = info.iafRules ?: return
        // The thin divider separates the retry rows from the rules block. It is added only when
        // iafRules is non-null.
        addView(
            View(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(DIVIDER_HEIGHT_DP),
                ).also { it.topMargin = dpToPx(DIVIDER_TOP_SPACING_DP) }
                setBackgroundColor(
                    context.getColor(R.color.com_weldedor_color_ad_repository_divider),
                )
            },
        )
        addHeading("IAF rules")

        // An empty list differs from null: null shows no rules block at all, while empty shows the
        // heading with "Not configured".
        if (iafRules.isEmpty()) {
            addView(
                TextView(context).apply {
                    text = "Not configured"
                    setTextColor(
                        context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary),
                    )
                    textSize = SECONDARY_TEXT_SIZE_SP
                    setPadding(0, 0, 0, dpToPx(8))
                },
            )
            return
        }

        // Rule headings are numbered from 1, and each rule gets tighter top spacing than a section
        // heading.
        iafRules.forEachIndexed { index, rule ->
            addHeading("Rule ${index + 1}", topSpacingDp = RULE_TOP_SPACING_DP)
            addMetricRow(
                "Sequence",
                rule.sequence.joinToString(
                    separator = " → ",
                    transform = ::toLabel
                ),
            )
            addMetricRow("Min value ratio", rule.minValueRatio.toString())
            addMetricRow("Require target value", rule.requireTargetValue.toString())
        }
    }

    /**
     * isFirst takes precedence over topSpacingDp, so the first heading always uses
     * FIRST_HEADING_TOP_SPACING_DP.
     */
    private fun addHeading(text: String, isFirst: Boolean = false, topSpacingDp: Int = HEADING_TOP_SPACING_DP) {
        val topSpacing = if (isFirst) FIRST_HEADING_TOP_SPACING_DP else topSpacingDp
        addView(
            TextView(context).apply {
                this.text = text
                setTextColor(
                    context.getColor(R.color.com_weldedor_color_ad_repository_text_primary),
                )
                textSize = PRIMARY_TEXT_SIZE_SP
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dpToPx(topSpacing), 0, dpToPx(HEADING_BOTTOM_SPACING_DP))
            },
        )
    }

    private fun addMetricRow(label: String, value: String) {
        // Inflating with this as the parent but not attached lets the row's XML layout params
        // resolve against LinearLayout. The row is then added explicitly.
        val row = LayoutInflater.from(context).inflate(
            R.layout.com_weldedor_layout_ad_repository_metric_row,
            this,
            false,
        )
        row.findViewById<TextView>(R.id.metricLabel).text = label
        row.findViewById<TextView>(R.id.metricValue).text = value
        addView(row)
    }

    /**
     * The product is truncated, not rounded. For example, 6 dp at density 2.75 gives 16.5, which
     * becomes 16 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    private companion object {
        private const val DIVIDER_HEIGHT_DP = 1
        const val DIVIDER_TOP_SPACING_DP = 6
        const val FIRST_HEADING_TOP_SPACING_DP = 12
        private const val HEADING_BOTTOM_SPACING_DP = 2
        const val HEADING_TOP_SPACING_DP = 10
        const val RULE_TOP_SPACING_DP = 8
        private const val PRIMARY_TEXT_SIZE_SP = 13f
        private const val SECONDARY_TEXT_SIZE_SP = 13f
        // Loader labels come from LoaderNameFormatter, so sequence text matches how loader names
        // are shown elsewhere.
        private fun toLabel(loader: LoaderName) = LoaderNameFormatter.format(loader)
    }

}
