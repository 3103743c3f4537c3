/*
 * Hosts the debugging suite: a title, a row of tab buttons and a content frame that shows one
 * SuiteScreen at a time. Every tab tap builds a new screen. open closes the current screen before
 * swapping in the new view, so only one screen's coroutines run, and onDestroy closes the last
 * one. Subclasses can replace the title.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryInspectorScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.view.EventViewerScreen
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.view.HealthCheckScreen

/** One screen of the suite: its view, and what it stops when it closes. */
interface SuiteScreen {
    val view: View
    /**
     * Screens with nothing to stop can keep this default no-op.
     */
    fun close() {}
}

/** The debugging suite: the ad-repository inspector, the event viewer and the health check, one tab each. */
open class DebuggingSuiteActivity : Activity() {
    /**
     * Subclasses override this to change the heading shown above the tabs.
     */
    protected open val suiteTitle = "XMediator Debugging Suite"
    private lateinit var content: FrameLayout
    var screen: SuiteScreen? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = FrameLayout(this)
        val tabs = LinearLayout(this).apply {
            // Each tab holds a factory, so every tap builds a fresh screen; equal weights give the
            // buttons equal widths.
            listOf<Pair<String, () -> SuiteScreen>>(
                "Ad repository" to { AdRepositoryInspectorScreen(this@DebuggingSuiteActivity) },
                "Event viewer" to { EventViewerScreen(this@DebuggingSuiteActivity) },
                "Health check" to { HealthCheckScreen(this@DebuggingSuiteActivity) },
            ).forEach { (label, create) ->
                addView(Button(context).apply { text = label; setOnClickListener { open(create()) } }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = suiteTitle; textSize = 18f; setPadding(24, 24, 24, 8) })
            addView(tabs)
            // Zero height with weight 1 lets the content take all the space left under the title
            // and tabs.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // The ad-repository inspector is the first screen shown.
        open(AdRepositoryInspectorScreen(this))
    }

    fun open(next: SuiteScreen) {
        // Closes the old screen before replacing it, so its scope is cancelled and it stops
        // updating views.
        screen?.close()
        screen = next
        content.removeAllViews()
        content.addView(next.view)
    }

    override fun onDestroy() {
        // Stops the visible screen's work when the activity goes away.
        screen?.close()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            // NEW_TASK lets a context that isn't an Activity, such as the application, start the
            // suite.
            context.startActivity(Intent(context, DebuggingSuiteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
