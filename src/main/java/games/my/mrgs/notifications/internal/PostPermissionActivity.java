/*
 * Shows the system POST_NOTIFICATIONS prompt from a transparent activity and reports the answer.
 * start launches it with a ResultReceiver in the intent. onCreate asks for the permission, and
 * onRequestPermissionsResult sends a granted or denied code back through that receiver and closes
 * the activity. It also marks in user defaults that the prompt has been shown.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import games.my.mrgs.MRGS;

/**
 * A screen without a view that shows the system POST_NOTIFICATIONS prompt and hands the answer
 * to the receiver it was started with.
 */
public final class PostPermissionActivity extends Activity {
    private static final String EXTRA_RECEIVER = "games.my.mrgs.notifications.permission_receiver";
    private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
    private static final int REQUEST_CODE = 1;
    /**
     * Read by NotificationCenterDefault.getNotificationSettings: the prompt was shown once.
     */
    static final String REQUEST_WAS_SHOWN_KEY = "post_notification_request_was_show";

    @Nullable
    private ResultReceiver receiver;

    static void start(@NonNull Activity activity, @NonNull ResultReceiver receiver) {
        // A ResultReceiver is Parcelable, so it can travel in the intent. Its results come back to
        // the handler it was created with.
        Intent intent = new Intent(activity, PostPermissionActivity.class).putExtra(EXTRA_RECEIVER, receiver);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        // A saved state means the activity was recreated, for example after a rotation, while the
        // earlier request is still open. Asking again would start a second prompt.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Set on every answer to this request code, including a denial or an empty result.
        MRGS.setUserDefaults(REQUEST_WAS_SHOWN_KEY, true);
        // An empty result, as when the prompt is interrupted, counts as denied. Only the first
        // entry is read, because only one permission is requested.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (receiver != null) {
            receiver.send(granted ? PostPermissionResultReceiver.RESULT_GRANTED : PostPermissionResultReceiver.RESULT_DENIED, null);
        }
        // The activity closes after each answer, even when no receiver was passed in.
        finish();
    }
}
