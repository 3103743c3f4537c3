// Stand-in for the Didomi consent SDK, which is not served here: only the members the SDK's Didomi
// module (games.my.mrgs.didomi.MRGSDidomi) calls, and Didomi.getInstance()/isReady() that the privacy
// flow reaches by reflection. It answers as for a first-time player in a region where consent is
// required: consent is required until the player answers the plain notice (an AlertDialog), and the
// answer is kept in the app's preferences.
package io.didomi.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public final class Didomi {
    private static final Didomi INSTANCE = new Didomi();
    private static final String PREFS = "didomi_standin";
    private static final String CONSENT = "consent";
    private final List<Runnable> readyCallbacks = new ArrayList<>();
    private SharedPreferences prefs;
    private Runnable consentListener;
    private volatile boolean ready;

    private Didomi() {
    }

    public static Didomi getInstance() {
        return INSTANCE;
    }

    /** Loads the stored answer; the SDK is ready on the next main-thread turn. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        if (parameters == null || parameters.apiKey == null || parameters.apiKey.isEmpty()) {
            throw new IllegalArgumentException("Didomi needs an API key");
        }
        prefs = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Runnable> callbacks;
            synchronized (readyCallbacks) {
                ready = true;
                callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
            }
            for (Runnable r : callbacks) r.run();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs the callback once the SDK is ready (at once when it already is). */
    public void onReady(Runnable callback) {
        synchronized (readyCallbacks) {
            if (!ready) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    /** Called after each answer of the player. */
    public void setConsentListener(Runnable listener) {
        consentListener = listener;
    }

    public boolean isConsentRequired() {
        return ready;
    }

    public boolean shouldUserStatusBeCollected() {
        return ready && !prefs.contains(CONSENT);
    }

    /** The player's answer: null before any. */
    public Boolean getUserConsent() {
        return prefs != null && prefs.contains(CONSENT) ? prefs.getBoolean(CONSENT, false) : null;
    }

    public void showNotice(Activity activity) {
        if (shouldUserStatusBeCollected()) showPreferences(activity);
    }

    public void showPreferences(Activity activity) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("We value your privacy")
                .setMessage("We and our partners use your personal data to personalise and measure ads.")
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> answer(true))
                .setNegativeButton("Disagree", (d, w) -> answer(false))
                .show());
    }

    public void reset() {
        if (prefs != null) prefs.edit().remove(CONSENT).apply();
    }

    private void answer(boolean consent) {
        prefs.edit().putBoolean(CONSENT, consent).apply();
        Runnable listener = consentListener;
        if (listener != null) listener.run();
    }
}
