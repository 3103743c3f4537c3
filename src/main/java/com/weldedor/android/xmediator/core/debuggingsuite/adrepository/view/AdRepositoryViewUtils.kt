/*
 * Styling helpers for the inspector: colour pairs for chips, a rounded chip background for a
 * TextView, and a compact uptime format.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.drabenex.xmediator.core.R

/**
 * Each style pairs a background colour resource with a text colour resource.
 */
enum class AdRepositoryChipStyle(val background: Int, val text: Int) {
    GREEN(R.color.com_weldedor_color_ad_repository_chip_green_background, R.color.com_weldedor_color_ad_repository_chip_green_text),
    BLUE(R.color.com_weldedor_color_ad_repository_chip_blue_background, R.color.com_weldedor_color_ad_repository_chip_blue_text),
    YELLOW(R.color.com_weldedor_color_ad_repository_chip_yellow_background, R.color.com_weldedor_color_ad_repository_chip_yellow_text),
    RED(R.color.com_weldedor_color_ad_repository_chip_red_background, R.color.com_weldedor_color_ad_repository_chip_red_text),
    NEUTRAL(R.color.com_weldedor_color_ad_repository_chip_neutral_background, R.color.com_weldedor_color_ad_repository_chip_neutral_text),
}

/** A rounded, coloured chip behind the text. */
fun TextView.applyChipStyle(style: AdRepositoryChipStyle) {
    val density = resources.displayMetrics.density
    background = GradientDrawable().apply {
        // Sizes are given in dp and scaled by density, e.g. at 3.0 the radius is 24 px and the
        // padding 18 by 6 px.
        cornerRadius = 8 * density
        setColor(context.getColor(style.background))
    }
    setTextColor(context.getColor(style.text))
    setPadding((6 * density).toInt(), (2 * density).toInt(), (6 * density).toInt(), (2 * density).toInt())
}

/** 3_723_000 ms becomes "1h 02m 03s", 63_000 "1m 03s", 5_000 "5s". */
fun formatUptime(millis: Long): String {
    // Negative input counts as zero, and part-seconds are cut off, e.g. 1_999 gives 1s.
    val seconds = millis.coerceAtLeast(0) / 1000
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    // Only the largest non-zero unit decides the format, so 59_000 gives 59s, and once there are
    // hours, minutes show even when zero.
    return when {
        h > 0 -> "%dh %02dm %02ds".format(h, m, s)
        m > 0 -> "%dm %02ds".format(m, s)
        else -> "${s}s"
    }
}
