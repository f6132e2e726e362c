package com.calteto.salamfm;

import android.app.Dialog;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start under Robolectric, the app's host here (not one of the tests: `mvn test -Dtest=AppStart`
 * with the backend stand-in running): starts the app, runs it for a while, then prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        HomeActivity activity = AppTestBase.startApp();
        for (int i = 0; i < 50; i++) {
            AppTestBase.idle(100);
            AppTestBase.runStartedServices();
        }
        List<String> texts = new ArrayList<>();
        AppTestBase.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + texts);
        Dialog dialog = AppTestBase.openDialog();
        if (dialog != null) {
            texts.clear();
            AppTestBase.collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("Dialog: " + texts);
        }
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println("Notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence("android.title")
                    + " " + posted.getNotification().extras.getCharSequence("android.text"));
        }
    }
}
