package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.content.Context
import android.content.Intent
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity

/** The suite when every network of the config is the simulated (Loomit) one. */
class LoomitDebuggingSuiteActivity : DebuggingSuiteActivity() {
    override val suiteTitle = "Loomit Debugging Suite (simulated ads)"

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, LoomitDebuggingSuiteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
