/*
 * Turns incoming Firebase data messages into system notifications, but only while
 * AndroidCoreActivity reports the app as not active. A message needs an "aps" JSON string with a
 * string "alert" and a numeric "ref". The "ref" serves as both the notification id and the
 * PendingIntent request code. An optional "params" JSON may carry NOTIFICATION_TYPE, which is
 * recorded through PushNotificationStatistic and passed to HustleCastleActivity when the user
 * taps. The title comes from "aps" or falls back to the app label from getAppTitle, and the built
 * notification then gets a custom RemoteViews layout showing the same text.
 */
package com.my.hustlecastle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.beingame.zc.zombie.shelter.survival.lib.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.MRGSMap;

public class HcFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = HcFirebaseMessagingService.class.getSimpleName();

    /**
     * Returns the application label from the package manager, or an empty string when the package
     * manager is null or the package lookup throws NameNotFoundException.
     */
    private String getAppTitle()
    {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String applicationName = "";
        if(packageManager != null)
        {
            try
            {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
            }
            catch (PackageManager.NameNotFoundException ignored) {}
        }
        return applicationName;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "onMessageReceived.");

        // While the app is active the message is dropped here, so no notification is ever built
        // for it.
        if(AndroidCoreActivity.isApplicationActive())
        {
            Log.d(TAG, "App is active. Server push will not be shown.");
            return;
        }
        {
            Map<String, String> data = remoteMessage.getData();
            String aps = data.get("aps");
            String ref = data.get("ref");
            String pushParams = data.get("params");
            // Both "aps" and "ref" are required; a message missing either one only reaches the
            // format log in the else branch.
            if (aps != null && ref != null) {

                MRGSMap apsMap = MRGSJson.mapWithString(aps);
                {
                    // MRGSJson returns null for text it cannot parse into a map, and the message
                    // is dropped.
                    if (apsMap == null) {
                        Log.d(TAG, "Map with string " + aps + " returns null. Skip it.");
                        return;
                    }
                    Object message = apsMap.valueForKey("alert");
                    // An "alert" that is absent or of any non-string type drops the message
                    // silently, with no log.
                    if (!(message instanceof String)) {
                        return;
                    }
                    String notificationText = message.toString();
                    String notificationTitle;
                    Object title = apsMap.valueForKey("title");
                    // A missing, non-string or empty "title" falls back to the app label, which
                    // may itself be empty.
                    if (title instanceof String && !title.equals("")) {
                        notificationTitle = (String) title;
                    } else {
                        notificationTitle = getAppTitle();
                    }
                    {
                        // Use ref as the request code so each notification stays unique.
                        int requestCode = Integer.parseInt(ref);

                        // "ref" must be a decimal integer string: Integer.parseInt throws on
                        // anything else, and this method has no catch around it.
                        final Context context = getApplicationContext();
                        // The intent to launch when the user clicks the expanded notification
                        Intent intent = new Intent(context, HustleCastleActivity.class);
                        // NOTIFICATION_TYPE is optional; when present, its value's text must parse
                        // as an int (for example "3" gives 3) before it is counted and put on the
                        // tap intent.
                        if(pushParams !=null){
                            MRGSMap mrgsMap = MRGSJson.mapWithString(pushParams);
                            if(mrgsMap != null){
                                Object value = mrgsMap.valueForKey("NOTIFICATION_TYPE");
                                if(value != null){
                                    int notificationType = Integer.parseInt(value.toString());
                                    PushNotificationStatistic.NotificationReceived(context, notificationType);
                                    intent.putExtra("NOTIFICATION_TYPE", notificationType);

                                }
                            }
                        }
                        final PendingIntent contentIntent;
                        {

                            // The request code comes from ref, so a later push with the same ref
                            // reuses this PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new
                            // extras.
                            contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        }

                        Resources resources = context.getResources();
                        // getIdentifier returns 0 when no drawable of that name exists in the
                        // package.
                        int smallIcon = resources.getIdentifier("notification_small", "drawable", context.getPackageName());
                        int largeIcon = resources.getIdentifier("notification_large", "drawable", context.getPackageName());

                        // Sets an ID for the notification, so it can be updated

                        Notification.Builder notificationBuilder = new Notification.Builder(context)
                                .setContentTitle(notificationTitle)
                                .setContentText(notificationText)
                                .setTicker(notificationTitle)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(contentIntent)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(smallIcon)
                                .setLargeIcon(BitmapFactory.decodeResource(resources, largeIcon));


                        // On Android O and later a channel is required; "channelid" from aps wins,
                        // otherwise the app-wide default channel is used.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            Object notificationChannel = apsMap.valueForKey("channelid");
                            notificationBuilder.setChannelId(notificationChannel != null ? notificationChannel.toString() : AndroidCoreApplication.DEFAULT_CHANNEL_ID);
                        }
                        Notification notification = notificationBuilder.build();

                        // Set custom view

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
                        contentView.setTextViewText(R.id.text, notificationText);
                        contentView.setTextViewText(R.id.title, notificationTitle);

                        PackageManager pm = context.getPackageManager();
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                            contentView.setImageViewResource(R.id.icon, ai.icon);
                        }
                        catch (PackageManager.NameNotFoundException ex) {
                            Log.e(TAG, "onMessageReceived", ex);
                        }

                        // The custom view is assigned after build(), replacing the standard
                        // content view with the layout holding text, title and the app icon. If
                        // the icon lookup above failed, only an error is logged and the layout
                        // keeps its default image.
                        notification.contentView = contentView;
                        // Gets an instance of the NotificationManager service
                        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                        // Using ref as the notify id means a push whose ref matches a shown
                        // notification replaces it instead of adding a new one.
                        notificationManager.notify(requestCode, notification);
                    }
                }
            }
            else
            {
                Log.d(TAG, String.format("Receive push notification with wrong format: %s. Skip it.", data));
            }
        }
    }

}
