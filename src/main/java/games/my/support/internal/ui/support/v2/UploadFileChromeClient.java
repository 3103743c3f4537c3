/*
 * A WebChromeClient that lets a page's file input pick files through the system content chooser.
 * onShowFileChooser or an openFileChooser overload stores the WebView's callback and starts the
 * chooser from the fragment. The result must then be passed to onActivityResult, which delivers
 * the picked URIs to the stored callback and clears it. There are two callback slots: Uri[] from
 * onShowFileChooser and a single Uri from openFileChooser.
 */
package games.my.support.internal.ui.support.v2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import games.my.support.internal.Logger;

class UploadFileChromeClient extends WebChromeClient {
    public final SupportWidgetFragment fragment;
    public ValueCallback fileCallback;
    public ValueCallback filePathCallback;

    public UploadFileChromeClient(SupportWidgetFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Without a fragment nothing opens. The result returns under request code 10276, which
     * onActivityResult matches.
     */
    public void openChooser() {
        if (fragment == null) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
            "image/*",
            "video/*",
        });
        fragment.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10276);
    }

    @SuppressWarnings("SameParameterValue")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with another request code, or with no waiting callback, are ignored and leave
        // the stored callbacks untouched.
        if (requestCode == 10276 &&
                (null != fileCallback || null != filePathCallback)) {

            Uri uri = resultCode == Activity.RESULT_OK && data != null
                ? data.getData()
                : null;
            Logger.log("UploadFileChromeClient", () -> "OnActivityResult data: " + uri);

            if (filePathCallback != null) {
                Uri[] results = null;
                // A cancelled pick or a null intent delivers null, which the WebView treats as
                // cancellation.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A data string replaces any clip-data list, so three clip items plus a data
                    // string produce a one-element array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                filePathCallback.onReceiveValue(results);
                // Clearing the slot after delivery keeps a later result from reaching a request
                // that was already answered.
                filePathCallback = null;
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(uri);
                fileCallback = null;
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        openChooser();
        // Returning true tells the WebView that this client handles the chooser and will invoke
        // the callback.
        return true;
    }

    /**
     * Each overload stores the single-Uri callback, replacing any earlier one, and opens the same
     * chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.fileCallback = uploadMsg;
        openChooser();
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.fileCallback = uploadMsg;
        openChooser();
    }
}
