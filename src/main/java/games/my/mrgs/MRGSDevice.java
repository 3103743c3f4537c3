/*
 * A singleton of device facts. Locale and OS release come from the platform defaults, and screen
 * size from the app context's display metrics. The app's size comes from the current activity's
 * window, with the screen size as fallback. The OpenUDID lookup hands the app context to OpenUDID
 * and passes its result on to the caller's callback.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.identifier.OpenUDID;

import java.util.Locale;

/** Facts about the device, and its persistent OpenUDID. */
public final class MRGSDevice {
    /** Receives the OpenUDID. */
    public interface CallbackOpenUDID {
        void result(String deviceId);
    }

    private static final MRGSDevice INSTANCE = new MRGSDevice();

    private MRGSDevice() {
    }

    @NonNull
    public static MRGSDevice getInstance() {
        return INSTANCE;
    }


    /** Resolves the OpenUDID (stable across starts) and hands it to the callback. */
    public void getOpenUDID(@NonNull CallbackOpenUDID callback) {
        // callback::result adapts the public callback to the listener type that OpenUDID takes.
        OpenUDID.getInstance().retrieveOpenUDID(MRGService.getAppContext(), callback::result);
    }

    public String getLanguage() {
        // Language and country follow the default locale, for example "en" and "US"; the country
        // may be empty.
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Width of the app's window (the current activity's content), else of the screen. */
    public int getApplicationWidth() {
        View view = contentView();
        // A view that has not been laid out yet reports a width of 0, so the screen width is used
        // until the first layout.
        return view != null && view.getWidth() > 0 ? view.getWidth() : getScreenWidth();
    }

    public int getApplicationHeight() {
        View view = contentView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : getScreenHeight();
    }

    private static View contentView() {
        Activity activity = MRGService.getInstance().getCurrentActivity();
        // The decor view is the window's top-level view; the result is null when no activity is
        // current or the activity has no window.
        return activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
    }

    private static DisplayMetrics metrics() {
        Context context = MRGService.getAppContext();
        // Metrics come from the application context's resources, not from an activity.
        return context.getResources().getDisplayMetrics();
    }
}
