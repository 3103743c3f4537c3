/*
 * Writes SDK log lines to Android's Log at the matching priority, tagging each line with its
 * category. The four level methods and AdTypeLogger all funnel into log, which holds the only
 * verbose check, so changing the filtering there covers every caller.
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log

enum class Level { DEBUG, INFO, WARNING, ERROR }

/** The SDK's logger: messages are built lazily; debug lines only show in verbose mode. */
object XMediatorLogger {
    @Volatile
    var verbose: Boolean = false

    fun debug(category: Category, message: () -> String) = log(Level.DEBUG, category, message)
    fun info(category: Category, message: () -> String) = log(Level.INFO, category, message)
    fun warning(category: Category, message: () -> String) = log(Level.WARNING, category, message)
    fun error(category: Category, message: () -> String) = log(Level.ERROR, category, message)

    fun log(level: Level, category: Category, message: () -> String) {
        if (level == Level.DEBUG && !verbose) return
        // For Category("Network") the tag is "[XMed:Network]".
        val tag = "[XMed:${category.name}]"
        when (level) {
            Level.DEBUG -> Log.d(tag, message())
            Level.INFO -> Log.i(tag, message())
            Level.WARNING -> Log.w(tag, message())
            Level.ERROR -> Log.e(tag, message())
        }
    }
}

/** Logs under one category, e.g. one per ad type. */
class AdTypeLogger(private val category: Category) {
    /**
     * Fixes the category once, so ad-type code passes only the level and message.
     */
    fun log(level: Level, message: () -> String) = XMediatorLogger.log(level, category, message)
}
