package com.my.hustlecastle;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.beingame.zc.zombie.shelter.survival.R;

import games.my.heart.anrwatchdog.ANRSupervisor;
import games.my.mrgs.billing.MRGSBilling;
import games.my.zc.anrreporter.AnrFileReporter;

/**
 * Sets up what local notifications need in every process (alarms arrive in fresh ones) and hands
 * the click action of a tapped notification on to the engine's poll.
 */
public class AndroidCoreApplication extends Application {
    static final String DEFAULT_CHANNEL_ID = "hc_default";

    @Override
    public void onCreate() {
        super.onCreate();
        // The game-services SDK starts from its settings file (the engine would start it in the game).
        games.my.mrgs.MRGService.start(this);
        // Purchases the store restores at the first activity's start reach the engine through it.
        MRGSBilling.getInstance().setDelegate(Billing.instance);
        PushNotifications.activityClass = HustleCastleActivity.class;
        // The main-looper supervisor, once the engine starts it, writes its reports to files/anr.
        ANRSupervisor.SetReporter(new AnrFileReporter());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                    getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // A tap starts the activity or, singleTask, arrives as its new intent.
                Intent intent = activity.getIntent();
                String action = intent != null ? intent.getStringExtra("NOTIFICATION_ACTION") : null;
                if (action != null) {
                    intent.removeExtra("NOTIFICATION_ACTION");
                    PushNotifications.SetClickNotificationAction(action);
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
