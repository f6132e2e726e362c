/*
 * Feeds NotificationTopicService.onMessageReceived three hand-built RemoteMessage bundles, with
 * one started app and one service shared by all three. A "link" data entry must be stored as
 * SharedPreferenceClass.LINK and announced by an ACTION_DATA_RECEIVED broadcast. Keys under
 * gcm.notification must post a notification that opens HomeActivity. A message with neither must
 * fetch /app/api/link and store its data, replacing the link the first step stored.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.calteto.salamfm.ui.notifications.NotificationTopicService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages: data, notification, and neither. */
public class PushTest extends AppTestBase {

    @Test
    public void pushStoresTheLinkPostsTheNotificationOrRefreshesTheLink() {
        HomeActivity activity = startApp();
        // Robolectric builds the service and the test calls it directly, so no Firebase delivery
        // is involved.
        NotificationTopicService service = Robolectric.buildService(NotificationTopicService.class).create().get();

        Bundle data = new Bundle();
        data.putString("link", "http://radio-station.example/new");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("http://radio-station.example/new", SharedPreferenceClass.getStoredKey(activity, SharedPreferenceClass.LINK));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_DATA_RECEIVED".equals(i.getAction())));

        Bundle notification = new Bundle();
        notification.putString("gcm.notification.title", "Hello");
        notification.putString("gcm.notification.body", "News");
        // gcm.n.e set to "1" makes RemoteMessage.getNotification treat the title and body keys as
        // a notification; without it they would stay plain data.
        notification.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(notification));
        // getNotification returns null for an id the service did not use, so a changed id fails
        // here with a NullPointerException rather than an assertion message.
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("2", posted.getChannelId());
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomeActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        answer("/app/api/link", 200, "{\"status\":1,\"data\":\"http://radio-station.example/refreshed\"}");
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // The refresh is answered asynchronously; idling 300 ms lets the answer be stored before
        // the read below.
        idle(300);
        assertEquals("http://radio-station.example/refreshed", SharedPreferenceClass.getStoredKey(activity, SharedPreferenceClass.LINK));
    }
}
