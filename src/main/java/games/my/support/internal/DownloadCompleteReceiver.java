/*
 * Bound to one SupportWidgetFragment, this receiver turns a DownloadManager completion broadcast
 * into a 'file_download' event for the fragment's web page. It looks up the finished download by
 * id, reads its status and source URI, and uses the URI's last path segment as the attachment id.
 * It then runs dispatchMrgsEvent in the fragment's WebView with a success or fail JSON object.
 */
package games.my.support.internal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import games.my.support.internal.ui.support.v2.SupportWidgetFragment;

/**
 * Intercepts download completion events
 */

public final class DownloadCompleteReceiver extends BroadcastReceiver {

    public final SupportWidgetFragment fragment;

    public DownloadCompleteReceiver(SupportWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || fragment == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }

        String fileId = null;
        boolean result = false;
        // -1 is the fallback when the extra is absent, which skips the lookup and leads to a fail
        // event.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadId > -1) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();

            query.setFilterById(downloadId);
            Cursor cursor = manager.query(query);
            try {
                // An empty cursor for an unknown id leaves result false and fileId null, so the
                // event is a fail with attachment id -1.
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        result = true;
                    }

                    String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    // Example: a source URI ending in /123 gives fileId "123", sent as the number
                    // 123.
                    fileId = Uri.parse(uri).getLastPathSegment();
                }
            } catch (Throwable e) {
                // A failure while reading columns is logged and falls through to the fail event;
                // finally still closes the cursor.
                Logger.log("e0", e, () -> "Couldn't get file name from cursor");
            } finally {
                cursor.close();
            }
        }

        if (fileId == null) {
            fileId = "-1";
        }

        String data = result
            ? "{\"type\": \"success\", \"attachment_id\": " + attachmentIdJson(fileId) + "}"
            : "{\"type\": \"fail\", \"attachment_id\": " + attachmentIdJson(fileId) + "}";

        SupportWidgetFragment f = fragment;
        // The event is dropped when the fragment is not added or has no WebView.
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
