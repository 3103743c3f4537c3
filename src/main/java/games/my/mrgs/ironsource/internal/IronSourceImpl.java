/*
 * Turns IronSource impression callbacks and ad-loaded events into revenue tracking, session
 * statistics, diagnostic flags and a user segment sent to IronSource. The constructor registers
 * the impression listener and reapplies the segment of any rewarded-video ad saved by an earlier
 * run. onAdLoaded is reached through IronSourceWrapper, either from the listener proxies or from
 * the JSON entry in IronSourceUtils. It tracks the load first and then updates and saves the
 * segment. Segment updates read config when they run, so one that happens before setConfig
 * supplies an enabled config is skipped.
 */
package games.my.mrgs.ironsource.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.ironsource.MRGSIronSource;
import games.my.mrgs.tracker.Tracker;

import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class IronSourceImpl extends MRGSIronSource {

    /**
     * Null means segments are off; it can be replaced at any time through setConfig.
     */
    @Nullable
    private IronSourceConfig config;
    @NonNull
    public final Storage storage;

    IronSourceImpl(@NonNull Context context, @Nullable IronSourceConfig config) {
        this.storage = new Storage(context);
        this.config = config;

        // From here on every impression callback goes to onImpressionSuccess.
        IronSource.addImpressionDataListener(this::onImpressionSuccess);

        // restore segment for rewarded video ad
        MRGSAdInfo adInfo = storage.readRewardedAd();
        // Passes false because the ad was just read from storage and needs no rewrite; this
        // restore is skipped if the config passed to the constructor has segments disabled.
        if (adInfo != null) {
            updateSegment(adInfo, false);
        }
    }

    private void onImpressionSuccess(final ImpressionData impressionData) {
        // Impressions with no data or no revenue are dropped before tracking, so they neither
        // count a session ad nor set the diagnostic flag.
        if (impressionData == null) {
            MRGSLog.d("MRGSIronSource#onImpressionSuccess skipped, cause data is null.");
            return;
        }

        final Double revenue = impressionData.getRevenue();
        if (revenue == null) {
            MRGSLog.d("MRGSIronSource#onImpressionSuccess skipped, cause Impression data doesn't have revenue.");
            return;
        }

        // track ad revenue event
        String network = impressionData.getAdNetwork();
        // Revenue is always reported in USD, both here and in trackLoadedAd.
        String currency = "USD";
        Map<String, String> normalizedData = IronSourceUtils.toMap(impressionData);
        Tracker.getInstance().trackAdRevenue(network, "IronSource", currency, revenue, normalizedData);

        // update session counter and send stat event
        ((MRGServiceImpl) MRGService.getInstance()).onAdOpen(impressionData.getAdUnit());

        // update installation status
        MRGSIntegrationCheck.getDiagnosticInfo(IronSourceDiagnostic.class).impressionReceived();
    }

    private void trackLoadedAd(@NonNull MRGSAdInfo AdInfo) {
        // Any failure is logged and swallowed, so onAdLoaded still goes on to updateSegment.
        try {
            String network = AdInfo.getAdNetwork();
            String currency = "USD";
            Map<String, String> normalizedData = IronSourceUtils.toMap(AdInfo);

            Tracker tracker = Tracker.getInstance();
            tracker.trackAdEvent("mrgs_ad_loaded_revenue_event",
                    network, "IronSource", currency, AdInfo.getRevenue(), normalizedData);

            // update session counter and send stat event
            ((MRGServiceImpl) MRGService.getInstance()).onAdLoaded(AdInfo.getRevenue(), currency, AdInfo.getAdUnit());

            // update installation status
            MRGSIntegrationCheck.getDiagnosticInfo(IronSourceDiagnostic.class).loadedAdReceived();
        } catch (Throwable e) {
            MRGSLog.error("MRGSIronSource#onAdLoad failed, cause: " + e);
        }
    }

    private void updateSegment(@NonNull MRGSAdInfo AdInfo, boolean saveAdToStore) {
        // Config is checked before ad type, so with segments disabled nothing is saved to storage
        // either.
        if (config == null || !config.isSegmentEnabled()) {
            MRGSLog.d("MRGSIronSource, update segment skipped, cause: disabled by remote config.");
            return;
        }

        if (!IronSourceUtils.isRewardedVideo(AdInfo)) {
            MRGSLog.d("MRGSIronSource, update segment skipped, cause: is not rewarded video.");
            return;
        }

        // Only rewarded-video ads reach storage, which is why the constructor's restore deals only
        // with those.
        if (saveAdToStore) {
            // save rewarded ad to store for segment updates
            storage.writeRewardedAd(AdInfo);
        }

        // get segment
        double revenue = AdInfo.getRevenue();
        List<IronSourceConfig.Segment> segments = config.getSegments();
        IronSourceSegment ironSourceSegment = new IronSourceSegment();
        // With segments [A: 0–1, B: 1–5] and revenue 3.2 the name is B, revenue 7 gives UNDEFINED,
        // and an empty list sends the custom value playerecpm="3.2" instead.
        if (!segments.isEmpty()) {
            IronSourceConfig.Segment segment = IronSourceUtils.findSuitableSegment(revenue, segments);
            ironSourceSegment.setSegmentName(segment != null ? segment.name : "UNDEFINED");
        } else {
            ironSourceSegment.setCustom("playerecpm", String.valueOf(revenue));
        }

        // tell IronSource our user's new segment
        IronSource.setSegment(ironSourceSegment);
    }

    /**
     * Tracking runs before the segment update, and a tracking failure does not stop the segment
     * update.
     */
    void onAdLoaded(@NonNull MRGSAdInfo AdInfo) {
        trackLoadedAd(AdInfo);
        updateSegment(AdInfo, true);
    }

    /**
     * The diagnostic flag is set only when segments get enabled; a later null or disabled config
     * leaves it true.
     */
    void setConfig(@Nullable IronSourceConfig config) {
        this.config = config;
        if (this.config != null && this.config.isSegmentEnabled()) {
            MRGSIntegrationCheck.getDiagnosticInfo(IronSourceDiagnostic.class).segmentsReportingEnabled();
        }
    }
}
