// Stand-in for the Braviria ads SDK's ad screen (an ad service, not served here): shown inside
// BraviriaActivity, it draws an empty screen, reports display and (for rewarded) the reward, then
// closes and reports hidden.
package com.braviria.ads

import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment

class FullscreenAdFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onResume() {
        super.onResume()
        val args = requireArguments()
        val callback = BundleCompat.getParcelable(args, "callback", ResultReceiver::class.java)
        callback?.send(FullscreenAd.EVENT_DISPLAYED, null)
        if (args.getBoolean("rewarded")) callback?.send(FullscreenAd.EVENT_REWARDED, null)
        requireActivity().finish()
        callback?.send(FullscreenAd.EVENT_HIDDEN, null)
    }
}
