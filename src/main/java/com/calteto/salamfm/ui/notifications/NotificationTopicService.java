/*
 * Handles incoming Firebase Cloud Messaging messages and picks one of three paths for each. A
 * message with a data payload stores its "link" value under "URL_LINK" through
 * SharedPreferenceClass, then sends the "ACTION_DATA_RECEIVED" broadcast to tell other parts of
 * the app. A message with only a notification payload is shown as a system notification that opens
 * HomeActivity. A message with neither payload calls LinkHelper.updateLink. The data path wins, so
 * a message carrying both data and a notification is never shown by sendNotification.
 */
package com.calteto.salamfm.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calteto.salamfm.HomeActivity;
import com.calteto.salamfm.R;
import com.calteto.salamfm.SharedPreferenceClass;
import com.calteto.salamfm.helper.LinkHelper;

public class NotificationTopicService extends FirebaseMessagingService {
    /**
     * The builder and the channel created on Android O and later both use this id, so the two must
     * stay equal for the notification to appear.
     */
    public static final String CHANNEL_ID = "2";
    private static final String TAG = "NotificationTopicServic";


    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (!message.getData().isEmpty()) {
            Log.d(TAG, "onMessageReceived: data " + message.getData().toString());
            // If the data has no "link" key, Map.get returns null and that null is what gets
            // passed to storeKey.
            SharedPreferenceClass.storeKey(getApplicationContext(),"URL_LINK",message.getData().get("link"));
            // The broadcast is an implicit intent with only an action string, so it reaches
            // whichever receivers are registered for "ACTION_DATA_RECEIVED".
            sendBroadcast(new Intent("ACTION_DATA_RECEIVED"));
        } else if (message.getNotification() != null) {
                Log.d("remoteMessageTag", "onMessageReceived:notify " + message.getNotification().getBody() + message.getNotification().getTitle());
                sendNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        } else {
            Log.d(TAG, "onMessageReceived: recived silent notifcation");
            LinkHelper.updateLink(getApplicationContext());
        }

        // This repeats the data check from the first branch and only logs, so it does not change
        // which path was taken.
        if (message.getData().size() > 0) {
            Log.d("remoteMessageTag", "onMessageReceived: data " + message.getData());
        }
    }


    /**
     * Builds and posts the notification. On Android O and later, channel "2" is created before
     * posting, because a notification sent to an unknown channel there is not shown.
     */
    private void sendNotification(String title, String body) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo06)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "default app notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is fixed at 5, so each new notification replaces the one still showing instead of
        // stacking beside it.
        notificationManager.notify(5, builder.build());
    }
}
