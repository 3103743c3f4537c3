/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast
 * arrives back at this receiver. postNotification packs type, title, text, id, click action and
 * channel into an intent aimed at this class. It gives each intent a data URI equal to its
 * sequence id, so every id has its own PendingIntent. onReceive unpacks those extras and posts a
 * notification that opens activityClass. cancelAllNotifications clears shown notifications,
 * cancels scheduled alarms by walking ids upward from MIN_NOTIFICATION_ID, and resets the
 * sequence. The static methods rely on UnityPlayer.currentActivity being non-null.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.unity3d.player.UnityPlayer;

public class PushNotifications extends BroadcastReceiver {

    private static final String TAG = PushNotifications.class.getSimpleName();

    private static final int MIN_NOTIFICATION_ID = 1;
    /**
     * Passing this id only produces a log line; scheduling continues.
     */
    private static final int MAX_VALID_NOTIFICATION_ID = 8;
    /**
     * Upper bound of the cancel sweep. Passing it in postNotification also only logs, so later ids
     * are still scheduled.
     */
    private static final int MAX_NOTIFICATION_ID = 100;

    /**
     * Activity opened when a local notification is tapped; it is set outside this class and must
     * be assigned before onReceive runs.
     */
    public static Class activityClass;

    /**
     * Single slot shared by the two accessor methods at the end; nothing else in this class reads
     * it.
     */
    private static String clickNotificationAction;
    /**
     * Starts at MIN_NOTIFICATION_ID, where the cancel sweep starts; cancelAllNotifications resets it.
     */
    private static int notificationIdSequence = MIN_NOTIFICATION_ID;

    public static void cancelAllNotifications()
    {
        Log.d(TAG, "Cancel all notifications");
        Activity activity = UnityPlayer.currentActivity;
        // cancelAll removes notifications already shown, while the loop below handles alarms that
        // have not fired yet.
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Context applicationContext = activity.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(applicationContext, PushNotifications.class);
        for(int i = MIN_NOTIFICATION_ID; i <= MAX_NOTIFICATION_ID; i++)
        {
            // The intent is rebuilt to match what postNotification registered: same target class,
            // request code 0 and data URI equal to the id.
            intent.setData(Uri.parse(String.valueOf(i)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and the sweep
            // stops at the first such gap. For example, if ids 1, 2 and 4 exist, only 1 and 2 are
            // cancelled.
            if(pendingIntent == null) {
                break;
            }
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // After the reset, the next postNotification reuses id 1.
        notificationIdSequence = MIN_NOTIFICATION_ID;
    }
    public static void postNotification(int notificationType, String notificationTitle, String notificationText, int delay, String clickAction, String channelId)
    {
        try {

            // delay is in seconds; multiplying by 1000L widens to long before overflow can occur,
            // so delay 60 gives now + 60000 ms.
            long fireTime = System.currentTimeMillis() + delay * 1000L;

            // These checks run before the fireTime test and never block scheduling.
            if (notificationIdSequence > MAX_NOTIFICATION_ID) {
                Log.e(TAG, "Max notification id was reached!");
            }
            else if(notificationIdSequence > MAX_VALID_NOTIFICATION_ID) {
                Log.e(TAG, "Max valid notification id was reached!");
            }

            // Only a delay large and negative enough to land at or before the epoch returns here.
            // A smaller negative delay yields a past time, and the alarm fires right away.
            if(fireTime <= 0)
                return;

            Activity activity = UnityPlayer.currentActivity;
            Intent intent = new Intent(activity, PushNotifications.class);
            intent.putExtra("NOTIFICATION_TYPE", notificationType);
            intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
            intent.putExtra("NOTIFICATION_TEXT", notificationText);
            intent.putExtra("NOTIFICATION_ID", notificationIdSequence);
            // Empty strings are not stored, so onReceive sees null for them exactly as if they
            // were absent.
            if(clickAction != null && clickAction.length() != 0)
                intent.putExtra("NOTIFICATION_ACTION", clickAction);
            if(channelId != null && !channelId.isEmpty())
                intent.putExtra("NOTIFICATION_CHANNEL", channelId);

            // Intent matching ignores extras, so this data URI is what separates ids that all
            // share request code 0.
            intent.setData(Uri.parse(String.valueOf(notificationIdSequence)));
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // A still-pending PendingIntent for this id gets the new extras, and set() moves that
            // alarm to the new time.
            alarmManager.set(AlarmManager.RTC_WAKEUP,fireTime, PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // The counter advances only after a successful set(); the early return and any
            // exception leave it unchanged.
            notificationIdSequence++;
        }
        catch(Exception e)
        {
            Log.d(TAG, ExceptionUtils.getMessage(e));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // Missing extras default to -1; type -1 skips the statistic and the tap extra, and id
            // -1 becomes the notify id.
            int notificationType = intent.getIntExtra("NOTIFICATION_TYPE", -1);
            String notificationText = intent.getStringExtra("NOTIFICATION_TEXT");
            String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
            String clickAction = intent.getStringExtra("NOTIFICATION_ACTION");
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);

            Resources resources = context.getResources();
            int smallIcon = resources.getIdentifier("notification_small", "drawable", context.getPackageName());
            int largeIcon = resources.getIdentifier("notification_large", "drawable", context.getPackageName());

            Intent notificationIntent = new Intent(context, activityClass);
            if(notificationType >= 0) {
                PushNotificationStatistic.NotificationReceived(context.getApplicationContext(), notificationType);
                notificationIntent.putExtra("NOTIFICATION_TYPE", notificationType);
            }
            if(clickAction != null)
                notificationIntent.putExtra("NOTIFICATION_ACTION", clickAction);

            // Every local notification uses request code 0 with the same target, so they share one
            // PendingIntent. FLAG_UPDATE_CURRENT gives it the extras of the most recently shown
            // one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, largeIcon))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String notificationChannel = intent.getStringExtra("NOTIFICATION_CHANNEL");
                builder.setChannelId(notificationChannel != null ? notificationChannel : AndroidCoreApplication.DEFAULT_CHANNEL_ID);
            }
            Notification notification = builder.build();

            // Set custom view
            RemoteViews contentView = new RemoteViews(context.getPackageName(), Configuration.NOTIFICATION_LAYOUT_ID);
            contentView.setTextViewText(Configuration.NOTIFICATION_TEXT_ID, notificationText);
            contentView.setTextViewText(Configuration.NOTIFICATION_TITLE_ID, notificationTitle);

            PackageManager pm = context.getPackageManager();
            // Unlike the Firebase path, a failed lookup here falls through to the outer catch, and
            // no notification is posted at all.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            contentView.setImageViewResource(Configuration.NOTIFICATION_ICON_ID, ai.icon);

            notification.contentView = contentView;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification already shown with the same id is replaced.
            notificationManager.notify(notificationId, notification);
        }
        catch(Exception e)
        {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    /**
     * The slot holds one action; a second call before it is read overwrites the first.
     */
    public static void SetClickNotificationAction(String action)
    {
        clickNotificationAction = action;
    }

    // Returns the stored click action and resets it.
    public static String GetAndClearClickNotificationAction()
    {
        // Clearing on read makes each stored action returned once; later reads get null until it
        // is set again.
        String action = clickNotificationAction;
        clickNotificationAction = null;
        return action;
    }

}
