/*
 * Fires a campaign's impression tracking links. Each link that passes
 * MRGSAdvertisingUtils.validateLink is requested once on a background thread with a default GET
 * through HttpURLConnection. Only the response code or the error is logged. The shared instance
 * keeps no state, so repeated calls ping the same links again.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls a campaign's impression tracking links (one GET each, in the background) when it is shown.
 */
public class AdTrackingLinkManager {

    private static final AdTrackingLinkManager INSTANCE = new AdTrackingLinkManager();

    @NonNull
    public static AdTrackingLinkManager getInstance() {
        return INSTANCE;
    }

    public void addLinks(@Nullable Activity activity, @NonNull List<String> links) {
        for (String link : links) {
            if (!MRGSAdvertisingUtils.validateLink(link)) {
                MRGSLog.d("AdTrackingLinkManager skips invalid link: " + link);
                continue;
            }
            // Each loop pass captures its own link, so every background task pings a different
            // link.
            MRGSThreadUtil.invokeInBackground(() -> ping(link));
        }
    }

    private static void ping(@NonNull String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            int code;
            try {
                // getResponseCode sends the request and waits for the answer; disconnect sits in
                // finally so the connection is released even when this throws.
                code = connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            MRGSLog.d("AdTrackingLinkManager " + link + " answered " + code);
        } catch (Exception e) {
            MRGSLog.d("AdTrackingLinkManager " + link + " failed: " + e);
        }
    }
}
