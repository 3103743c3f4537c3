package games.my.support.internal

import android.os.Bundle
import android.os.ResultReceiver
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.ui.support.v2.SupportWidgetFragment

/**
 * The support screen (SupportActivityInfo.ACTIVITY_NAME): hosts the widget fragment for the config
 * and result receiver that MGSupportImpl.show puts in the intent.
 */
class MyGamesSupportActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val config = intent.getParcelableExtra<MGSupportWidgetConfig>(EXTRA_CONFIG) ?: MGSupportWidgetConfig()
        if (config.isFullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            val receiver = intent.getParcelableExtra<ResultReceiver>(EXTRA_RECEIVER)
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SupportWidgetFragment.newInstance(config, receiver), WidgetControllerTag.tag)
                .commitNow()
        }
    }

    companion object {
        const val EXTRA_CONFIG = "games.my.support.extra.CONFIG"
        const val EXTRA_RECEIVER = "games.my.support.extra.RECEIVER"
    }
}
