/*
 * Renders a collapsible block of uptime figures for the SDK, an optional Smart Buffer and the
 * current session. The collapsed flag lives in SharedPreferences, not in the view, so every
 * instance shares it and it persists across restarts. A header click flips that flag and redraws,
 * and bind stores new info and redraws. Both paths go through updateViews, which rebuilds the
 * content from scratch. When collapsed, only a one-line uptime summary appears in the header; when
 * expanded, labeled sections are built for each source.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.UptimeInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.formatUptime
import java.text.DateFormat
import java.util.Date

/**
 * Only a Context constructor exists, so the view is created in code, as its adapter does, rather
 * than inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class AdRepositoryGeneralSectionView(context: Context) : LinearLayout(context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * These getters call findViewById on each access and resolve only after the layout is inflated
     * in init.
     */
    private val headerRow: LinearLayout
        get() = findViewById(R.id.generalHeaderRow)
    private val collapseIcon: ImageView
        get() = findViewById(R.id.generalCollapseIcon)
    private val uptimeText: android.widget.TextView
        get() = findViewById(R.id.generalUptimeText)
    private val contentContainer: LinearLayout
        get() = findViewById(R.id.generalContentContainer)

    private var info: AdRepositoryGeneralInfo? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_ad_repository_general_section, this)
        // The new value is written with apply, which updates the in-memory preferences at once.
        // The updateViews call right after therefore already reads the flipped state.
        headerRow.setOnClickListener {
            val collapsed = preferences.getBoolean(KEY_COLLAPSED_GENERAL, false)
            preferences.edit().putBoolean(KEY_COLLAPSED_GENERAL, !collapsed).apply()
            updateViews()
        }
    }

    fun bind(info: AdRepositoryGeneralInfo?) {
        this.info = info
        updateViews()
    }

    private fun updateViews() {
        val isCollapsed = preferences.getBoolean(KEY_COLLAPSED_GENERAL, false)
        contentContainer.visibility = if (isCollapsed) View.GONE else View.VISIBLE
        collapseIcon.setImageResource(
            if (isCollapsed) R.drawable.com_weldedor_drawable_chevron_right
            else R.drawable.com_weldedor_drawable_chevron_down,
        )

        val currentInfo = info
        // Smart Buffer figures are preferred for the collapsed summary, falling back to the SDK
        // figures.
        val selected = currentInfo?.let { it.smartBuffer ?: it.sdk }
        if (isCollapsed && selected != null) {
            // Background time is total minus active, clamped at zero. If it is at most the
            // one-second threshold, total uptime is shown; otherwise active uptime is shown. For
            // example, total 65000 ms and active 60000 ms give 5000 ms, so the summary reads
            // "active uptime".
            val bgMillis = (selected.totalMillis - selected.activeMillis).coerceAtLeast(0L)
            uptimeText.text = if (bgMillis <= BACKGROUND_THRESHOLD_MILLIS) {
                "uptime ${formatUptime(selected.totalMillis)}"
            } else {
                "active uptime ${formatUptime(selected.activeMillis)}"
            }
        } else {
            uptimeText.text = ""
        }

        // The container is cleared on every pass, so a collapsed section leaves it empty and an
        // expanded one never duplicates rows.
        contentContainer.removeAllViews()
        if (isCollapsed) return
        if (currentInfo == null) {
            contentContainer.addView(
                createLabel("No timing information").apply {
                    setTypeface(typeface, Typeface.ITALIC)
                },
            )
            return
        }
        currentInfo.smartBuffer?.let {
            contentContainer.addView(createUptimeSection("Smart Buffer", it))
        }
        contentContainer.addView(createUptimeSection("SDK", currentInfo.sdk))

        val sessionLayout = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        sessionLayout.addView(createUptimeSection("Session", currentInfo.session.uptime))
        sessionLayout.addView(createLabel("Id: ${currentInfo.session.id}"))
        // The start time uses the device locale, with a medium-length date and short time.
        val formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        sessionLayout.addView(createLabel("Started: ${formatter.format(Date(currentInfo.session.startDateMillis))}"))
        contentContainer.addView(sessionLayout)
    }

    private fun createUptimeSection(title: String, uptime: UptimeInfo): LinearLayout {
        return LinearLayout(context).apply {
            orientation = VERTICAL
            val header = createLabel(title).apply {
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_primary))
            }
            addView(header)
            // The same threshold as the summary applies. Total 10500 ms with active 10000 ms gives
            // 500 ms, so only a single "Uptime" line is shown; above one second, three lines break
            // the time down.
            val bgMillis = (uptime.totalMillis - uptime.activeMillis).coerceAtLeast(0L)
            if (bgMillis <= BACKGROUND_THRESHOLD_MILLIS) {
                addView(createLabel("Uptime: ${formatUptime(uptime.totalMillis)}"))
            } else {
                addView(createLabel("Active uptime: ${formatUptime(uptime.activeMillis)}"))
                addView(createLabel("Background time: ${formatUptime(bgMillis)}"))
                addView(createLabel("Total uptime: ${formatUptime(uptime.totalMillis)}"))
            }
        }
    }

    private fun createLabel(text: String): android.widget.TextView {
        return android.widget.TextView(context).apply {
            this.text = text
            textSize = 12f
            setTextColor(context.getColor(R.color.com_weldedor_color_ad_repository_text_secondary))
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "com.weldedor.debuggingsuite.adrepository"
        const val KEY_COLLAPSED_GENERAL = "collapsed_general"
        /**
         * Background time up to one second is treated as none, so small differences between total
         * and active time do not produce the three-line breakdown.
         */
        const val BACKGROUND_THRESHOLD_MILLIS = 1_000L
    }
}
