/*
 * Bridges AppLovin MAX mediation to the Braviria ads SDK for rewarded, interstitial and banner
 * formats. MAX calls initialize first, which sets up the shared BraviriaCenter. Each load method
 * then refuses to run until that object reports it is initialized, builds a request from the MAX
 * response parameters, and on success stores the loaded ad in a field of this adapter instance.
 * The matching show method reads that field, checks readiness and the activity, attaches a
 * listener that forwards Braviria callbacks to the MAX listener, then shows. onDestroy sets the
 * isDestroyed flag that late load callbacks check, and releases any ads still held.
 */
package com.elneren.adapters.custom.braviria

import android.app.Activity

import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.braviria.ads.AdRequest
import com.braviria.ads.BraviriaAdSize
import com.braviria.ads.BraviriaBannerView
import com.braviria.ads.AptError
import com.braviria.ads.BannerAdListener
import com.braviria.ads.InterstitialAd
import com.braviria.ads.InterstitialAdLoadCallback
import com.braviria.ads.InterstitialAdShowListener
import com.braviria.ads.RewardedAd
import com.braviria.ads.RewardedAdLoadCallback
import com.braviria.ads.RewardedAdShowListener
import com.braviria.internal.ads.AdSystem
import com.braviria.internal.utils.auctionId
import com.braviria.internal.utils.setBidExpirationMillis
import com.braviria.internal.utils.setBidResponse
import com.braviria.internal.utils.setInstanceName
import com.braviria.internal.utils.setMediationNetwork

/**
 * Each format has a single ad field and a single instance id field, so a second load of the same
 * format on one instance overwrites what the first one stored.
 */
class BraviriaMediationAdapter(sdk: AppLovinSdk) : MediationAdapterBase(sdk),
  MaxRewardedAdapter, MaxInterstitialAdapter, MaxAdViewAdapter {

  /**
   * Identity hash of this instance, put in brackets on the adapter's log lines so messages from
   * different adapter instances can be told apart; it is not guaranteed unique.
   */
  private val refId = System.identityHashCode(this)

  @Volatile
  private var isDestroyed = false

  /**
   * Written only by a successful rewarded load and read by showRewardedAd; onDestroy releases it
   * and sets it back to null.
   */
  @Volatile
  private var rewardedAd: RewardedAd? = null

  /**
   * Placement id from the last rewarded load, used only in log messages of show and its listener;
   * it is stored before validation, so it may hold null or an empty string.
   */
  private var rewardedInstanceId: String? = null

  @Volatile
  private var interstitialAd: InterstitialAd? = null

  /**
   * Same role as rewardedInstanceId, for interstitials.
   */
  private var interstitialInstanceId: String? = null

  /**
   * Same role for banners; it is also stored before the emptiness check.
   */
  private var bannerInstanceId: String? = null

  /**
   * Last banner created by loadAdViewAd, kept so onDestroy can destroy it.
   */
  @Volatile
  private var bannerView: BraviriaBannerView? = null

  /**
   * Tells MAX to call initialize on the UI thread.
   */
  override fun shouldInitializeOnUiThread(): Boolean {
    return true
  }

  /**
   * Checks run in order: context, then parameters, then a non-empty app_id; each failure reports
   * INITIALIZED_FAILURE once and returns. A null parameters object still reaches
   * updateUserPrivacySettings, because the null check comes after it.
   */
  override fun initialize(
    parameters: MaxAdapterInitializationParameters?, activity: Activity?,
    completionListener: MaxAdapter.OnCompletionListener?,
  ) {
    val braviria = BraviriaCenter
    braviria.log(TAG, "[$refId] Initializing MediationAdapter")

    braviria.updateUserPrivacySettings(parameters)

    // BraviriaCenter is shared by all adapter instances. Once any of them has initialized it,
    // later calls report success without running initialization again. Privacy settings are
    // applied above this check, so every call refreshes them.
    if (braviria.isInitialized) {
      braviria.log(TAG, "[$refId] MediationAdapter is initialized")

      completionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
      return
    }

    // Prefers the activity's application context and falls back to the base class's
    // applicationContext, so a null activity alone does not fail initialization.
    val context = activity?.applicationContext ?: applicationContext

    if (context == null) {
      val error = "[$refId] Couldn't initialize adapter, cause: context is null."
      braviria.log(TAG, error)

      completionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error)
      return
    }

    braviria.log(TAG, "[$refId] initParams: $parameters")
    val initParams = parameters
    if (initParams == null) {
      val error =
        "[$refId] Couldn't initialize adapter, cause: MaxAdapterInitializationParameters is null."
      braviria.log(TAG, error)

      completionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error)
      return
    }

    // A missing server-parameter bundle, a missing key and an empty string are all treated as the
    // same failure.
    val appId = initParams.serverParameters?.getString(APP_ID)
    if (appId.isNullOrEmpty()) {
      val error = "[$refId] Couldn't initialize adapter, cause: app_id is null or empty."
      completionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error)
      braviria.log(TAG, error)
      return
    }

    try {
      braviria.log(TAG, "[$refId] Start Apptimis SDK initializing")
      braviria.initialize(context, appId)

      // Status is read back after initialize returns rather than assumed: if initialize returns
      // without throwing but BraviriaCenter still reports not initialized, MAX gets
      // NOT_INITIALIZED, not a failure, with the message "not initialized".
      val initStatus = when (braviria.isInitialized) {
        true -> MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
        else -> MaxAdapter.InitializationStatus.NOT_INITIALIZED
      }

      val message = when (braviria.isInitialized) {
        true -> "initialized"
        else -> "not initialized"
      }

      completionListener?.onCompletion(initStatus, message)
    } catch (th: Throwable) {
      val error = "[$refId] Couldn't initialize Braviria SDK, cause: ${th.message}"
      braviria.log(TAG, error, th)

      completionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error)
    }
  }

  override fun getSdkVersion(): String = BraviriaCenter.sdkVersion

  /**
   * Returns the companion constant, so it changes only when ADAPTER_VERSION is edited.
   */
  override fun getAdapterVersion(): String = ADAPTER_VERSION

  /**
   * Checks run in order: SDK initialized, parameters present, placement id non-empty. The first
   * failure is reported once, as NOT_INITIALIZED or INVALID_CONFIGURATION, and no request is made.
   */
  override fun loadRewardedAd(
    parameters: MaxAdapterResponseParameters?, activity: Activity?,
    listener: MaxRewardedAdapterListener?,
  ) {
    val braviria = BraviriaCenter
    if (!braviria.isInitialized) {
      val error = "[$refId] Couldn't load RewardedAd, cause: Braviria SDK is not initialized yet."
      braviria.log(TAG, error)

      listener?.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED)
      return
    }

    val initParams = parameters
    if (initParams == null) {
      val error = "[$refId] Couldn't load RewardedAd, cause: MaxAdapterResponseParameters is null."
      braviria.log(TAG, error)

      listener?.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    // The MAX third-party placement id becomes the Braviria instance name in the request.
    val instanceId = initParams.thirdPartyAdPlacementId
    rewardedInstanceId = instanceId

    if (instanceId.isNullOrEmpty()) {
      val error = "[$refId] Couldn't load RewardedAd, cause: instanceId is null or empty."
      braviria.log(TAG, error)

      listener?.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    // The request copies the MAX ad unit id, the bid response and its expiry straight from the
    // response parameters, and tags the request with AppLovin as the mediation network.
    val reqParams = AdRequest {
      setInstanceName(instanceId)
      setAdUnitId(initParams.adUnitId)
      setMediationNetwork(AdSystem.APPLOVIN)
      setBidResponse(initParams.bidResponse)
      setBidExpirationMillis(initParams.bidExpirationMillis)
    }

    braviria.log(TAG, "[$refId] Loading RewardedAd $instanceId, waterfallId: ${reqParams.auctionId}")
    RewardedAd.load(reqParams, object : RewardedAdLoadCallback {
      override fun onAdLoaded(ad: RewardedAd) {
        // If onDestroy ran while the load was in flight, the new ad is released here and never
        // stored, so it cannot outlive the adapter, and MAX gets no callback.
        if (isDestroyed) {
          braviria.log(TAG, "[$refId] RewardedAd $instanceId was loaded and destroyed.")
          ad.release()
          return
        }
        braviria.log(TAG, "[$refId] RewardedAd $instanceId loading is success.")

        rewardedAd = ad
        listener?.onRewardedAdLoaded()
      }

      override fun onAdLoadFailed(error: AptError) {
        braviria.log(TAG, "[$refId] RewardedAd $instanceId loading is failed", error)

        // After destroy, load failures are only logged.
        if (!isDestroyed) {
          listener?.onRewardedAdLoadFailed(error.toApplovinError())
        }
      }
    })
  }

  /**
   * A missing ad maps to NOT_INITIALIZED, an ad that cannot show to NO_FILL and a null activity to
   * MISSING_ACTIVITY. The show listener is attached only after all three checks pass, just before
   * show is called.
   */
  override fun showRewardedAd(
    parameters: MaxAdapterResponseParameters?, activity: Activity?,
    listener: MaxRewardedAdapterListener?,
  ) {
    val braviria = BraviriaCenter

    val ad = rewardedAd
    if (ad == null) {
      val error = "[$refId] Couldn't show RewardedAd $rewardedInstanceId, cause: ad is null."
      braviria.log(TAG, error)

      listener?.onRewardedAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED)
      return
    }

    if (!ad.canShowAd()) {
      val error =
        "[$refId] Couldn't show RewardedAd $rewardedInstanceId, cause: there is not content."
      braviria.log(TAG, error)

      listener?.onRewardedAdDisplayFailed(MaxAdapterError.NO_FILL)
      return
    }

    val act = activity
    if (act == null) {
      val error =
        "[$refId] Couldn't show RewardedAd $rewardedInstanceId, cause: Activity is null."
      braviria.log(TAG, error)

      listener?.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY)
      return
    }

    ad.setOnAdShowListener(object : RewardedAdShowListener {

      // Each show call creates a new listener, so this flag is per show. A display failure after
      // onAdDisplayed also sends onRewardedAdHidden, letting MAX treat the ad as closed; before
      // display, only the failure is sent.
      private var wasDisplayed = false

      override fun onAdDisplayed(ad: RewardedAd) {
        braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId was displayed")

        wasDisplayed = true
        listener?.onRewardedAdDisplayed()
      }

      override fun onAdClicked(ad: RewardedAd) {
        braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId was clicked")

        listener?.onRewardedAdClicked()
      }

      override fun onAdHidden(ad: RewardedAd) {
        braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId was closed")

        listener?.onRewardedAdHidden()
      }

      override fun onAdDisplayFailed(ad: RewardedAd, error: AptError) {
        braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId displaying is failed", error)

        listener?.onRewardedAdDisplayFailed(error.toApplovinError())
        if (wasDisplayed) {
          listener?.onRewardedAdHidden()
        }
      }

      override fun onRewarded(ad: RewardedAd) {
        braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId was rewarded")

        // Uses the reward held by the base adapter, or MAX's default reward when that is null.
        listener?.onUserRewarded(reward ?: MaxRewardImpl.createDefault())
      }
    })

    braviria.log(TAG, "[$refId] RewardedAd $rewardedInstanceId try to show content")
    ad.show(act)
  }

  /**
   * Same validation order, error codes and request fields as loadRewardedAd; only the stored field
   * and the MAX listener calls differ.
   */
  override fun loadInterstitialAd(
    parameters: MaxAdapterResponseParameters?, activity: Activity?,
    listener: MaxInterstitialAdapterListener?,
  ) {
    val braviria = BraviriaCenter
    if (!braviria.isInitialized) {
      val error =
        "[$refId] Couldn't load InterstitialAd, cause: Braviria SDK is not initialized yet."
      braviria.log(TAG, error)

      listener?.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED)
      return
    }

    val initParams = parameters
    if (initParams == null) {
      val error =
        "[$refId] Couldn't load InterstitialAd, cause: MaxAdapterResponseParameters is null."
      braviria.log(TAG, error)

      listener?.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    val instanceId = initParams.thirdPartyAdPlacementId
    interstitialInstanceId = instanceId

    if (instanceId.isNullOrEmpty()) {
      val error = "[$refId] Couldn't load InterstitialAd, cause: instanceId is null or empty."
      braviria.log(TAG, error)

      listener?.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    val reqParams = AdRequest {
      setInstanceName(instanceId)
      setAdUnitId(initParams.adUnitId)
      setMediationNetwork(AdSystem.APPLOVIN)
      setBidResponse(initParams.bidResponse)
      setBidExpirationMillis(initParams.bidExpirationMillis)
    }

    braviria.log(TAG, "[$refId] Loading InterstitialAd $instanceId, waterfallId: ${reqParams.auctionId}")
    InterstitialAd.load(reqParams, object : InterstitialAdLoadCallback {
      override fun onAdLoaded(ad: InterstitialAd) {
        braviria.log(
          TAG,
          "[$refId] InterstitialAd $instanceId loading is success, isDestroyed: $isDestroyed"
        )
        // A late load after onDestroy is released and reported to nobody; the log line above
        // records isDestroyed in both cases.
        if (isDestroyed) {
          ad.release()
          return
        }

        interstitialAd = ad
        listener?.onInterstitialAdLoaded()
      }

      override fun onAdLoadFailed(error: AptError) {
        braviria.log(TAG, "[$refId] InterstitialAd $instanceId loading is failed", error)

        if (!isDestroyed) {
          listener?.onInterstitialAdLoadFailed(error.toApplovinError())
        }
      }
    })
  }

  /**
   * Mirrors showRewardedAd's checks and error codes; interstitials have no reward callback.
   */
  override fun showInterstitialAd(
    parameters: MaxAdapterResponseParameters?, activity: Activity?,
    listener: MaxInterstitialAdapterListener?,
  ) {
    val braviria = BraviriaCenter

    val ad = interstitialAd
    if (ad == null) {
      val error =
        "[$refId] Couldn't show InterstitialAd $interstitialInstanceId, cause: ad is null."
      braviria.log(TAG, error)

      listener?.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED)
      return
    }

    if (!ad.canShowAd()) {
      val error =
        "[$refId] Couldn't show InterstitialAd $interstitialInstanceId, cause: there is not content."
      braviria.log(TAG, error)

      listener?.onInterstitialAdDisplayFailed(MaxAdapterError.NO_FILL)
      return
    }

    val act = activity
    if (act == null) {
      val error =
        "[$refId] Couldn't show InterstitialAd $interstitialInstanceId, cause: Activity is null."
      braviria.log(TAG, error)

      listener?.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY)
      return
    }

    ad.setOnAdShowListener(object : InterstitialAdShowListener {

      // Per show, as in the rewarded listener: it decides whether a display failure must also be
      // followed by a hidden callback.
      private var wasDisplayed = false

      override fun onAdDisplayed(ad: InterstitialAd) {
        braviria.log(TAG, "[$refId] InterstitialAd $interstitialInstanceId was displayed")

        wasDisplayed = true
        listener?.onInterstitialAdDisplayed()
      }

      override fun onAdClicked(ad: InterstitialAd) {
        braviria.log(TAG, "[$refId] InterstitialAd $interstitialInstanceId was clicked")

        listener?.onInterstitialAdClicked()
      }

      override fun onAdHidden(ad: InterstitialAd) {
        braviria.log(TAG, "[$refId] InterstitialAd $interstitialInstanceId was closed")

        listener?.onInterstitialAdHidden()
      }

      override fun onAdDisplayFailed(ad: InterstitialAd, error: AptError) {
        braviria.log(
          TAG,
          "[$refId] InterstitialAd $interstitialInstanceId displaying is failed",
          error
        )

        listener?.onInterstitialAdDisplayFailed(error.toApplovinError())
        if (wasDisplayed) {
          listener?.onInterstitialAdHidden()
        }
      }
    })

    braviria.log(TAG, "[$refId] InterstitialAd $interstitialInstanceId try to show content")
    ad.show(act)
  }

  /**
   * Unlike the full-screen formats, a null activity fails here at load time because the banner
   * view is built from it. Checks run in order: initialized, parameters, format, activity, then
   * placement id.
   */
  override fun loadAdViewAd(
    parameters: MaxAdapterResponseParameters?, adFormat: MaxAdFormat?, activity: Activity?,
    listener: MaxAdViewAdapterListener?,
  ) {
    val braviria = BraviriaCenter
    if (!braviria.isInitialized) {
      val error = "[$refId] Couldn't load BannerView, cause: Braviria SDK is not initialized yet."
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED)
      return
    }

    val initParams = parameters
    if (initParams == null) {
      val error = "[$refId] Couldn't load BannerView, cause: MaxAdapterResponseParameters is null."
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    val initFormat = adFormat
    if (initFormat == null) {
      val error = "[$refId] Couldn't load BannerView, cause: MaxAdFormat is null."
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    val initActivity = activity
    if (initActivity == null) {
      val error = "[$refId] Couldn't load BannerView $bannerInstanceId, cause: Activity is null."
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY)
      return
    }

    val instanceId = initParams.thirdPartyAdPlacementId
    bannerInstanceId = instanceId

    if (instanceId.isNullOrEmpty()) {
      val error = "[$refId] Couldn't load BannerView, cause: instanceId is null or empty."
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }

    // For example, MaxAdFormat.MREC becomes MEDIUM_RECTANGLE, while a format such as INTERSTITIAL
    // throws, and the catch turns that into INVALID_CONFIGURATION without creating a view.
    val adSize = try {
      initFormat.toAptAdSize()
    } catch (e: Exception) {
      val error = "[$refId] Couldn't load BannerView, cause: $e"
      braviria.log(TAG, error)

      listener?.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
      return
    }


    braviria.log(TAG, "[$refId] Loading BannerView $instanceId")
    // A missing ad unit id is passed as an empty string rather than failing here.
    val bannerView = BraviriaBannerView(initActivity, initParams.adUnitId.orEmpty(), adSize)
    bannerView.setAdListener(object : BannerAdListener {

      // This listener is attached once per created view, so the flag covers that banner's whole
      // lifetime rather than a single show.
      private var wasDisplayed = false

      override fun onAdLoaded(view: BraviriaBannerView) {
        braviria.log(
          TAG,
          "[$refId] BannerView $instanceId loading is success, isDestroyed: $isDestroyed"
        )
        // A banner that finishes loading after onDestroy is destroyed at once and not handed to
        // MAX.
        if (isDestroyed) {
          view.destroy()
          return
        }

        // On success, MAX receives the view itself.
        listener?.onAdViewAdLoaded(view)
      }

      override fun onAdLoadFailed(view: BraviriaBannerView, error: AptError) {
        braviria.log(TAG, "[$refId] BannerView $instanceId loading is failed", error)

        if (!isDestroyed) {
          listener?.onAdViewAdLoadFailed(error.toApplovinError())
        }
      }

      override fun onAdDisplayed(view: BraviriaBannerView) {
        braviria.log(
          TAG,
          "[$refId] BannerView $bannerInstanceId was displayed"
        )

        wasDisplayed = true
        listener?.onAdViewAdDisplayed()
      }

      override fun onAdDisplayFailed(view: BraviriaBannerView, error: AptError) {
        braviria.log(
          TAG,
          "[$refId] BannerView $bannerInstanceId displaying is failed",
          error
        )

        listener?.onAdViewAdDisplayFailed(error.toApplovinError())
        if (wasDisplayed) {
          listener?.onAdViewAdHidden()
        }
      }

      override fun onAdHidden(view: BraviriaBannerView) {
        braviria.log(TAG, "[$refId] BannerView $bannerInstanceId was closed")

        listener?.onAdViewAdHidden()
      }

      override fun onAdClicked(view: BraviriaBannerView) {
        braviria.log(TAG, "[$refId] BannerView $bannerInstanceId was clicked")

        listener?.onAdViewAdClicked()
      }

      // Only logged; nothing is forwarded to MAX.
      override fun onAdLeftApplication(view: BraviriaBannerView) {
        braviria.log(TAG, "[$refId] BannerView $bannerInstanceId application left")
      }
    })

    // Banner options are passed as a string-keyed map rather than an AdRequest, and the ad unit id
    // goes to the constructor instead of this map.
    bannerView.load(
      mapOf(
        "instanceName" to instanceId,
        "mediationNetwork" to AdSystem.APPLOVIN,
        "bidResponse" to initParams.bidResponse,
        "bidExpirationMillis" to initParams.bidExpirationMillis,
      )
    )
    // Stored after load() is called, so onDestroy can also reach a banner whose load is still
    // pending.
    this.bannerView = bannerView
  }

  /**
   * Maps MAX banner formats to Braviria sizes. Anything else throws IllegalArgumentException,
   * which loadAdViewAd catches.
   */
  private fun MaxAdFormat.toAptAdSize(): BraviriaAdSize {
    return when (this) {
      MaxAdFormat.BANNER -> BraviriaAdSize.BANNER
      MaxAdFormat.MREC -> BraviriaAdSize.MEDIUM_RECTANGLE
      MaxAdFormat.LEADER -> BraviriaAdSize.LEADERBOARD
      else -> throw IllegalArgumentException("Invalid ad format: $this")
    }
  }

  /**
   * isDestroyed is set first, so any load callback after this point discards its ad. Rewarded and
   * interstitial show listeners, which call into MAX, are detached before each ad is released, and
   * every field is nulled even when it already held nothing.
   */
  override fun onDestroy() {
    isDestroyed = true

    val braviria = BraviriaCenter

    braviria.log(TAG, "[$refId] onDestroy called")
    rewardedInstanceId = null
    interstitialInstanceId = null
    bannerInstanceId = null

    rewardedAd?.let {
      braviria.log(TAG, "[$refId] Destroy RewardedAd: isReady - ${it.canShowAd()}")
      it.setOnAdShowListener(null)
      it.release()
    }
    rewardedAd = null

    interstitialAd?.let {
      braviria.log(TAG, "[$refId] Destroy InterstitialAd: isReady - ${it.canShowAd()}")
      it.setOnAdShowListener(null)
      it.release()
    }
    interstitialAd = null

    bannerView?.let {
      braviria.log(TAG, "[$refId] Destroy BannerView.")
      it.destroy()
    }
    bannerView = null
  }

  /**
   * TAG labels every log line, APP_ID is the server-parameter key read in initialize, and
   * ADAPTER_VERSION is what getAdapterVersion reports.
   */
  companion object {
    private const val TAG = "BraviriaMaxAdapter"

    private const val APP_ID = "app_id"

    private const val ADAPTER_VERSION = "0.2.3"
  }
}
