package com.my.hustlecastle;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the received notifications by type, for the game to read. */
public class PushNotificationStatistic {
    static final String PREFERENCES = "push_notification_statistic";

    public static void NotificationReceived(Context context, int type) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "received_" + type;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
