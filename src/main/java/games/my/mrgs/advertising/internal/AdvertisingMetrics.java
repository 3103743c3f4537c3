/*
 * Static helpers that each report one fixed negative metric code for an advertising campaign
 * through MRGSMetrics, with a count of 1 and the campaign id as the last value.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.MRGSMetrics;

public class AdvertisingMetrics {

    private static final int APP_WAS_CLOSED = -8;
    private static final int APP_CRASHED = -9;
    private static final int CONTENT_LOADING_ERROR = -10;
    private static final int HASH_CHECKING_ERROR = -11;
    private static final int LOCAL_HASH_CHECKING_ERROR = -12;
    private static final int LINK_CHECKING_ERROR = -14;
    private static final int ZIP_EXTRACT_ERROR = -15;

    public static void appWasClosed(String campaignId) {
        trackMetric(APP_WAS_CLOSED, campaignId);
    }

    public static void appCrashed(String campaignId) {
        trackMetric(APP_CRASHED, campaignId);
    }

    public static void contentLoadingError(String campaignId) {
        trackMetric(CONTENT_LOADING_ERROR, campaignId);
    }

    public static void hashCheckingError(String campaignId) {
        trackMetric(HASH_CHECKING_ERROR, campaignId);
    }

    public static void localHashCheckingError(String campaignId) {
        trackMetric(LOCAL_HASH_CHECKING_ERROR, campaignId);
    }

    public static void linkCheckingError(String campaignId) {
        trackMetric(LINK_CHECKING_ERROR, campaignId);
    }

    public static void zipExtractError(String campaignId) {
        trackMetric(ZIP_EXTRACT_ERROR, campaignId);
    }

    /**
     * The id arrives as a string, so "42" becomes addMetric(code, 1, 0, 42). A non-numeric or null
     * id makes parseInt throw, and the metric is then sent with -1 instead, so the event is still
     * counted without a campaign.
     */
    private static void trackMetric(int metricID, String campaignId) {
        try {
            final int campaignResidence = Integer.parseInt(campaignId);
            MRGSMetrics.addMetric(metricID, 1, 0, campaignResidence);
        } catch (Exception ignored) {
            MRGSMetrics.addMetric(metricID, 1, 0, -1);
        }
    }
}
