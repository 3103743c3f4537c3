/*
 * Carries the permission prompt's answer from PostPermissionActivity to the app's permission
 * listener, by way of its wrapper. The answer travels as result code 1 for granted or 0 for
 * denied.
 */
package games.my.mrgs.notifications.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import games.my.mrgs.notifications.MRGSPushNotificationHandler;

/**
 * Carries the permission prompt's result from PostPermissionActivity back to the listener.
 */
final class PostPermissionResultReceiver extends ResultReceiver {
    static final int RESULT_GRANTED = 1;
    static final int RESULT_DENIED = 0;

    @NonNull
    private final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper listener;

    PostPermissionResultReceiver(@NonNull MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper listener) {
        // A main-looper Handler, so onReceiveResult always runs on the main thread, whichever
        // thread sends the result.
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any code other than RESULT_GRANTED counts as a denial. The wrapper drops the answer when
        // no listener is set.
        listener.onGrandNotificationsResult(resultCode == RESULT_GRANTED);
    }
}
