/*
 * Hosts an ad fragment whose class name and arguments come from the "extras" bundle of the
 * launching intent, adding it into content_frame. The "data" bundle inside extras serves as the
 * fragment's arguments and also carries the ResultReceiver that callbackReceiver reads. That
 * receiver is used only when super.onCreate throws: it gets result code 3 with an ExceptionHolder.
 * The activity finishes silently when Braviria isn't initialized or the fragment can't be
 * resolved. Each time the window gains focus, it restyles the window from ActivitySettings.
 */
package com.braviria.internal.ads.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.braviria.Braviria
import com.braviria.R
import com.braviria.internal.ActivitySettings
import com.braviria.internal.BraviriaLogger
import com.braviria.internal.ExceptionHolder
import com.braviria.internal.WindowStyler

internal class BraviriaActivity :
    AppCompatActivity(R.layout.braviria_activity_layout) {

    /**
     * Lazy, so the intent is read only when a failure must be reported. It is null whenever
     * extras, data or callback is missing, because extractCallback turns every exception into
     * null.
     */
    private val callbackReceiver: ResultReceiver? by lazy { extractCallback() }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (exception: Exception) {
            BraviriaLogger.ADS.e(exception) { "Couldn't call super#onCreate in BraviriaActivity" }
            // Report the failure to the callback (result code 3) and finish the activity.
            val data = Bundle().apply {
                putSerializable("error", ExceptionHolder(exception))
            }
            callbackReceiver?.send(3, data)
            finish()
            return
        }
        window.run {
            setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // Finishes with no callback and no log entry.
        if (!Braviria.instance.isInitialized()) {
            finish()
            return
        }
        // The cutout mode field exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // After recreation the fragment manager restores its fragments, so the fragment is added
        // only when none exist. Otherwise a second copy would be stacked in content_frame.
        if (supportFragmentManager.fragments.isEmpty()) {
            try {
                val extras = intent.getBundleExtra("extras")
                checkNotNull(extras) { "Extras cannot be null" }
                val fragmentName = extras.getString("fragment")
                checkNotNull(fragmentName) { "Fragment cannot be null" }
                // An unknown class name throws here and reaches the catch below, which logs and
                // finishes.
                val fragmentClass: Class<out Fragment> = Class.forName(fragmentName) as Class<out Fragment>
                // A missing "data" bundle is allowed here and gives the fragment null arguments,
                // though extractCallback then yields null.
                val args: Bundle? = extras.getBundle("data")
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content_frame, fragmentClass, args)
                    .commit()
            } catch (exception: Exception) {
                BraviriaLogger.ADS.e(exception) { getStartErrorMessage() }
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Styling is reapplied on every focus gain. It is skipped when extras or the settings are
        // absent, or when the parcel is not ActivitySettings.
        if (hasFocus) {
            intent.getBundleExtra("extras")
                ?.getParcelable<Parcelable>("activity_settings")
                ?.let { it as? ActivitySettings }
                ?.let { settings ->
                    WindowStyler.apply(window, settings.style)
                }
        }
    }

    /**
     * Any missing level (extras, data or callback) throws through !! or requireNotNull and becomes
     * null.
     */
    private fun extractCallback(): ResultReceiver? = try {
        val extras = intent.getBundleExtra("extras")!!
        val args = extras.getBundle("data")!!
        requireNotNull(BundleCompat.getParcelable(args, "callback", ResultReceiver::class.java))
    } catch (exception: Exception) {
        null
    }

    internal companion object {

        private fun getStartErrorMessage() = "Couldn't start BraviriaActivity"
    }
}
