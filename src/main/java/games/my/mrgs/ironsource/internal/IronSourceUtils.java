/*
 * Provides static helpers for IronSourceImpl and the listener proxies. They pick a segment by
 * revenue, detect rewarded-video ads, and flatten SDK impression data or MRGSAdInfo into string
 * maps for the tracker. They also provide a string entry point that takes ad info as JSON. That
 * entry builds an MRGSAdInfo and sends it into the same onAdLoaded flow the proxies use.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MapUtils;
import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.ironsource.MRGSIronSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*package*/ @RestrictTo(RestrictTo.Scope.LIBRARY)
final class IronSourceUtils {

    /**
     * Key names shared by both toMap overloads so impression and loaded-ad events carry matching
     * fields.
     */
    private final static String KEY_AUCTION_ID = "auction_id";
    private final static String KEY_AB = "ab";
    private final static String KEY_PRECISION = "precision";
    private final static String KEY_LIFETIME_REVENUE = "lifetime_revenue";
    private final static String KEY_SEGMENT_NAME = "segment_name";
    private final static String REWARDED_VIDEO = "rewarded_video";

    private IronSourceUtils() {
    }

    @Nullable
    public static IronSourceConfig.Segment findSuitableSegment(double revenue, @NonNull List<IronSourceConfig.Segment> segments) {
        // Returns the first segment in list order whose range contains the revenue, with both
        // bounds inclusive; with ranges 0–2 and 2–5, revenue 2.0 picks the first, and a revenue
        // outside every range gives null.
        for (IronSourceConfig.Segment segment : segments) {
            if (revenue >= segment.minRevenue && revenue <= segment.maxRevenue) {
                return segment;
            }
        }
        return null;
    }

    public static boolean isRewardedVideo(@NonNull MRGSAdInfo adInfo) {
        // Equality is called on the constant, so a null ad unit yields false rather than an
        // exception.
        return REWARDED_VIDEO.equals(adInfo.getAdUnit());
    }

    public static void onAdLoaded(@NonNull final String data) {
        // Malformed JSON or any other failure is logged and swallowed, so nothing is tracked and
        // the caller sees no error.
        try {
            MRGSAdInfo adInfo = new MRGSAdInfo(new JSONObject(data));
            ((IronSourceWrapper) MRGSIronSource.getInstance()).onAdLoaded(adInfo);
        } catch (Throwable e) {
            MRGSLog.error("MRGSIronSourceUnity#onAdLoad failed, cause: " + e);
        }
    }

    @NonNull
    public static Map<String, String> toMap(@NonNull final ImpressionData data) {
        // Same keys as the MRGSAdInfo overload plus placement, which only this overload writes.
        final Map<String, String> normalizedData = new HashMap<>();
        MapUtils.putOpt(normalizedData, "country", data.getCountry());
        MapUtils.putOpt(normalizedData, "ad_unit", data.getInstanceId());
        MapUtils.putOpt(normalizedData, "ad_type", data.getAdUnit());
        MapUtils.putOpt(normalizedData, "placement", data.getPlacement());
        MapUtils.putOpt(normalizedData, "ecpm_payload", data.getEncryptedCPM());
        MapUtils.putOpt(normalizedData, "ad_unit_name", data.getInstanceName());
        MapUtils.putOpt(normalizedData, KEY_SEGMENT_NAME, data.getSegmentName());
        MapUtils.putOpt(normalizedData, KEY_AB, data.getAb());
        MapUtils.putOpt(normalizedData, KEY_AUCTION_ID, data.getAuctionId());
        MapUtils.putOpt(normalizedData, KEY_PRECISION, data.getPrecision());

        // Added only when present, formatted with String.valueOf, so 0.5 becomes "0.5".
        Double lifetimeRevenue = data.getLifetimeRevenue();
        if (lifetimeRevenue != null) {
            MapUtils.putOpt(normalizedData, KEY_LIFETIME_REVENUE, String.valueOf(lifetimeRevenue));
        }

        return normalizedData;
    }

    @NonNull
    public static Map<String, String> toMap(@NonNull final MRGSAdInfo AdInfo) {
        final Map<String, String> normalizedData = new HashMap<>();
        MapUtils.putOpt(normalizedData, "country", AdInfo.getCountry());
        MapUtils.putOpt(normalizedData, "ad_unit", AdInfo.getInstanceId());
        MapUtils.putOpt(normalizedData, "ad_type", AdInfo.getAdUnit());
        MapUtils.putOpt(normalizedData, "ecpm_payload", AdInfo.getEncryptedCPM());
        MapUtils.putOpt(normalizedData, "ad_unit_name", AdInfo.getInstanceName());
        MapUtils.putOpt(normalizedData, KEY_SEGMENT_NAME, AdInfo.getSegmentName());
        MapUtils.putOpt(normalizedData, KEY_AB, AdInfo.getAb());
        MapUtils.putOpt(normalizedData, KEY_AUCTION_ID, AdInfo.getAuctionId());
        MapUtils.putOpt(normalizedData, KEY_PRECISION, AdInfo.getPrecision());
        // Unlike the ImpressionData overload, lifetime revenue is always written here, converted
        // with String.valueOf.
        MapUtils.putOpt(normalizedData, KEY_LIFETIME_REVENUE, String.valueOf(AdInfo.getLifetimeRevenue()));
        return normalizedData;
    }
}
