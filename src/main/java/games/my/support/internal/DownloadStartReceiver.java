/*
 * Receives the custom "games.my.support.action.DOWNLOAD_START" broadcast and tells the fragment's
 * web page that a download began. It sends a 'file_download' event of type start whose attachment
 * id comes from the "file_id" string extra.
 */
package games.my.support.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import games.my.support.internal.ui.support.v2.SupportWidgetFragment;

/**
 * Intercepts download start events
 */

public final class DownloadStartReceiver extends BroadcastReceiver {

    public final static int DEFAULT_FLAG = 0;

    public final SupportWidgetFragment fragment;

    public DownloadStartReceiver(SupportWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || fragment == null || !"games.my.support.action.DOWNLOAD_START".equals(intent.getAction())) {
            return;
        }

        // A missing extra becomes "-1", which attachmentIdJson emits as the number -1.
        String fileId = intent.getStringExtra("file_id");
        if (fileId == null) {
            fileId = "-1";
        }

        String data = "{\"type\": \"start\", \"attachment_id\": " + attachmentIdJson(fileId) + "}";

        SupportWidgetFragment f = fragment;
        // As in the completion receiver, nothing is sent unless the fragment is added and has a
        // WebView.
        if (f.isAdded() && f.webView != null) {
            String js = "javascript:dispatchMrgsEvent('file_download', " + data + ")";
            f.webView.loadUrl(js);
        }
    }

    private static String attachmentIdJson(String fileId) {
        try {
            return String.valueOf(Long.parseLong(fileId));
        } catch (NumberFormatException e) {
            return JSONObject.quote(fileId).replace("%", "\\u0025");
        }
    }
}
