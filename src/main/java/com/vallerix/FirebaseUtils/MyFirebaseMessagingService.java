/*
 * Turns a Firebase data message into a stored notification record and a visible system
 * notification. onMessageReceived passes the message's data map to sendPushNotificationMap. That
 * method parses the JSON string under key "data", builds a NotificationBean tagged with the user
 * id that Prefs returns for "Pref_UserId", and hands it to NotificationBll.sync. Only then does it
 * call sendNotification, which posts a custom-layout notification that opens Dashboard. Any
 * parsing or sync failure is logged and ends processing, so nothing is shown for that message.
 */
package com.vallerix.FirebaseUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vallerix.R;
import com.vallerix.bean.NotificationBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.ui.Dashboard;
import com.vallerix.utils.Prefs;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map_data = remoteMessage.getData();
        Log.e(TAG, "map_data: " + map_data.toString());
        if (map_data != null) {
            sendPushNotificationMap(map_data);
        }
    }

    /* GET NOTIFICATION DATA IN MAP FORMAT */
    private void sendPushNotificationMap(Map<String, String> remoteMessage) {
        try {
            Log.e(TAG, "remoteMessage: " + remoteMessage.toString());
            // The "data" value is expected to look like
            // {"timestamp":"t1","extra":{"title":"Hi","body":"New track"}}. The timestamp becomes
            // the record's notificationId, and "extra" supplies the title and body. A missing key
            // makes getString or getJSONObject throw, which is caught below.
            final String str_extra = String.valueOf(remoteMessage.get("data"));
            if (str_extra != null) {
                Log.e(TAG, "str_extra: " + str_extra);
                JSONObject notification_data_obj = new JSONObject(str_extra);
                final String str_created_at = notification_data_obj.getString("timestamp");

                JSONObject extra_data_obj = notification_data_obj.getJSONObject("extra");
                String str_message = extra_data_obj.getString("body");
                String str_title = extra_data_obj.getString("title");

                // SAVE NOTIFICATION IN DATABASE
                NotificationBean beanNotification = new NotificationBean();
                beanNotification.notificationId = str_created_at;
                beanNotification.title = str_title;
                beanNotification.message = str_message;
                // "Pref_UserId" is written by JsonParsingProfile after a successful login parse;
                // "0" is passed as the fallback for when nothing has been stored.
                beanNotification.userId = Prefs.getValue(MyFirebaseMessagingService.this, "Pref_UserId", "0");

                NotificationBll bllNotification = new NotificationBll(MyFirebaseMessagingService.this);
                bllNotification.sync(beanNotification);

                // Posting comes after sync, so an exception thrown by sync also suppresses the
                // notification.
                sendNotification(str_title, str_message);
            }
        } catch (Exception e) {
            // Catching Exception covers JSON errors and anything thrown by sync or
            // sendNotification; only the exception message is logged.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    // Creates notification based on title and body received
    private void sendNotification(String title, String body) {
        Intent intent = new Intent(this, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_IMMUTABLE. CLEAR_TOP brings an existing Dashboard to the top
        // and removes the activities above it instead of stacking another copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The same RemoteViews is used both as the collapsed content and, further down, as the
        // expanded view.
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.custom_notification);

        remoteViews.setImageViewResource(R.id.remoteview_notification_icon,
                R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.remoteview_notification_headline,
                title);
        remoteViews.setTextViewText(R.id.remoteview_notification_short_message,
                body.toString());
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(remoteViews)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        // bigContentView exists only from API 16 (JELLY_BEAN) on, so it is assigned on the built
        // Notification only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = remoteViews;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id falls in 1000..9998 (nextInt(8999) gives 0..8998, plus 1000), so successive
        // notifications usually get separate ids and stack. An equal draw replaces the earlier
        // notification with that id.
        notificationManager.notify(new Random().nextInt(8999) + 1000/* ID of notification */, notification);
    }
}
