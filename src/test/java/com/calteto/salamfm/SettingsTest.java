/*
 * Tests the settings screen through clicks on a started app. A language choice must be saved under
 * prefrenceLang/Lang and must show in the recreated screens. The notification switch must follow
 * the notificationStatus preference, and its effect is seen through the subscribe and unsubscribe
 * entries queued by Firebase Messaging. Other tests check that the widget pin entry dims after a
 * widget is enabled and that the privacy screen follows Locale.getDefault at the time it is
 * opened.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

import java.util.Locale;

/** Settings: language, topic subscription, widget pin, privacy policy. */
public class SettingsTest extends AppTestBase {

    /**
     * Firebase Messaging queues topic operations in this preferences file as entries such as
     * "S!salam-fm," to subscribe and "U!salam-fm," to unsubscribe; endsWith therefore checks the
     * latest one, and an empty queue gives "".
     */
    static String topicQueue(Context context) {
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    @Test
    public void languageChoiceIsSavedAndTheRecreatedScreensShowIt() {
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        activity.findViewById(R.id.tv_lang_string).performClick();
        Dialog dialog = openDialog();
        dialog.findViewById(R.id.radio_arabic).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Idling lets the language change recreate the activity.
        idle(300);
        assertEquals("ar", activity.getSharedPreferences("prefrenceLang", Context.MODE_PRIVATE).getString("Lang", null));
        // Views are read from controller.get(), the recreated activity, not from the old instance
        // held in activity.
        HomeActivity recreated = controller.get();
        assertEquals("سياسة الخصوصية", ((TextView) recreated.findViewById(R.id.tv_privacy_policy)).getText().toString());
    }

    @Test
    public void languageDialogPreselectsTheLanguageOfARegionalLocale() {
        // Locale.US is en_US, a language with a region, so the dialog must match on the language
        // alone to tick English.
        Locale.setDefault(Locale.US);
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        activity.findViewById(R.id.tv_lang_string).performClick();
        assertTrue(((RadioButton) openDialog().findViewById(R.id.radio_english)).isChecked());
    }

    @Test
    public void homeAndTheSwitchFollowTheSavedNotificationStatus() {
        // Storing true before the start makes the launch itself subscribe to the topic.
        SharedPreferenceClass.storeKey(org.robolectric.RuntimeEnvironment.getApplication(), "notificationStatus", true);
        HomeActivity activity = startApp();
        // Subscription is queued asynchronously, so waitFor polls until the subscribe entry is
        // last.
        waitFor(() -> topicQueue(activity).endsWith("S!salam-fm,"));

        showScreen(activity, R.id.navigation_settings);
        CompoundButton notificationSwitch = activity.findViewById(R.id.notification_switch);
        assertTrue(notificationSwitch.isChecked());
        // Turning the switch off must both queue an unsubscribe and save false.
        notificationSwitch.performClick();
        waitFor(() -> topicQueue(activity).endsWith("U!salam-fm,"));
        assertFalse(SharedPreferenceClass.getbooleanStoredKey(activity, "notificationStatus"));
    }

    @Test
    public void aSwitchTurnedOffStaysOffAtTheNextVisit() {
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        CompoundButton notificationSwitch = activity.findViewById(R.id.notification_switch);
        // Nothing is stored by this test, so the switch is expected to start checked.
        assertTrue(notificationSwitch.isChecked());
        notificationSwitch.performClick();
        // Leaving and returning rebuilds the settings screen, so the switch state must come from
        // the saved preference and not from the old view.
        showScreen(activity, R.id.navigation_home);
        showScreen(activity, R.id.navigation_settings);
        assertFalse(((CompoundButton) activity.findViewById(R.id.notification_switch)).isChecked());
        assertFalse(SharedPreferenceClass.getbooleanStoredKey(activity, "notificationStatus"));
    }

    @Test
    public void pinEntryRequestsThePinAndIsDimmedOnceAWidgetIsAdded() {
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // Pinning is switched on in the shadow manager first; the click must then leave exactly
        // one PlayPauseWidget id.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        activity.findViewById(R.id.pin_widget).performClick();
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(activity, PlayPauseWidget.class)).length);

        // The entry must dim only after the provider has received ACTION_APPWIDGET_ENABLED, so the
        // test sends it and then rebuilds the screen before checking.
        activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(activity, PlayPauseWidget.class));
        idle(50);
        showScreen(activity, R.id.navigation_home);
        showScreen(activity, R.id.navigation_settings);
        assertFalse(activity.findViewById(R.id.pin_widget).isEnabled());
        assertEquals(0.5f, activity.findViewById(R.id.pin_widget).getAlpha(), 0.01);
    }

    @Test
    public void privacyScreenShowsThePolicyOfTheLocalesLanguage() {
        // The default locale is read when the policy screen opens, so changing it between the two
        // opens switches the policy text.
        Locale.setDefault(Locale.US);
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        idle(300);
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().startsWith("Privacy policy"));

        Locale.setDefault(new Locale("ar"));
        // The first click moved to the policy screen, so the test returns to settings before
        // clicking again.
        showScreen(activity, R.id.navigation_settings);
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        idle(300);
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().startsWith("سياسة الخصوصية"));
    }
}
