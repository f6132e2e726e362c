/*
 * Checks the app's backend calls from request to screen. Each test registers answers by request
 * path, starts the app, then inspects the recorded request paths, the open dialog, started
 * intents, the notification list or the latest toast. The version check runs only when the
 * check.json node is "true", and it shows a dialog only for status 2. The not-connected dialog is
 * driven twice, once through HomeViewModel and once through HomeFragment, and each keeps its own
 * static liveUrl.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.salamfm.ui.home.HomeFragment;
import com.calteto.salamfm.ui.home.HomeViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the backend: version check, notifications, support link, retry dialog. */
public class ServerJobsTest extends AppTestBase {

    @Test
    public void versionCheckShowsTheServersMessageAndConfirmOpensItsLink() {
        // The node's value is the JSON string "true", hence the quotes inside the body.
        answer("/app/db/check.json", 200, "\"true\"");
        // Status 2 is the update case: the dialog shows msg, and its confirm button opens link.
        answer("/app/api/version", 200, "{\"status\":2,\"data\":{\"msg\":\"Update me\",\"link\":\"market://details?id=x\"}}");
        HomeActivity activity = startApp();
        Dialog dialog = openDialog();
        assertNotNull(dialog);
        assertEquals("Update me", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // The exact path pins both query parameters and their order, with the app's version sent
        // as 1.0.
        assertTrue(requests.contains("/app/api/version?platform=android&version=1.0"));

        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=x", opened.getDataString());
        // Confirm must both open the link and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionCheckStaysQuietWhenUpToDateOrSwitchedOff() {
        answer("/app/db/check.json", 200, "\"true\"");
        answer("/app/api/version", 200, "{\"status\":1}");
        startApp();
        // With check.json true the version call is made even though status 1 leads to no dialog.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/app/api/version")));
        assertNull(openDialog());

        // Without clearing, the first start's version request would still be in the list, and the
        // assertFalse below would fail.
        requests.clear();
        answer("/app/db/check.json", 200, "\"false\"");
        startApp();
        assertTrue(requests.contains("/app/db/check.json"));
        assertFalse(requests.stream().anyMatch(r -> r.startsWith("/app/api/version")));
    }

    @Test
    public void notificationsScreenListsTheServersItems() {
        answer("/app/api/notifications", 200, "{\"data\":[{\"title\":\"News\",\"content\":\"On air\",\"image\":\"images/a.png\"}]}");
        HomeActivity activity = showScreen(startApp(), R.id.navigation_notifications);
        RecyclerView list = activity.findViewById(R.id.recycler_notification);
        // The RecyclerView creates no rows until it has been measured and laid out; the 1000 by
        // 1000 box gives room for the first row, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("News", ((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("On air", ((TextView) row.findViewById(R.id.tv_notification_desc)).getText().toString());
        // With at least one item the logo is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    public void notificationsScreenKeepsItsLogoWhenEmptyAndToastsAnError() {
        answer("/app/api/notifications", 200, "{\"data\":[]}");
        HomeActivity activity = showScreen(startApp(), R.id.navigation_notifications);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_logo).getVisibility());
        // With no rows, this id resolves to the screen's own description view, which must stay
        // visible beside the logo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_notification_desc).getVisibility());

        // The status line carries a reason phrase, and the app must toast that phrase rather than
        // the code.
        answers.put("/app/api/notifications", new okhttp3.mockwebserver.MockResponse().setStatus("HTTP/1.1 503 Down for maintenance"));
        // A fresh start makes the screen fetch again, this time receiving the 503.
        showScreen(startApp(), R.id.navigation_notifications);
        assertEquals("Down for maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportEntryOpensTheServersLink() {
        answer("/app/api/support", 200, "{\"data\":\"http://radio-station.example/help\"}");
        HomeActivity activity = showScreen(startApp(), R.id.navigation_settings);
        activity.findViewById(R.id.tv_support_app).performClick();
        assertEquals("http://radio-station.example/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void viewModelsNotConnectedDialogOpensAgainUntilRetryFindsTheLinkAndCancelCloses() {
        HomeActivity activity = startApp();
        // ViewModelProvider on the current fragment returns the HomeViewModel instance that
        // fragment already uses.
        HomeViewModel model = new ViewModelProvider(AppTest.currentFragment(activity)).get(HomeViewModel.class);
        model.showNotConnectedDialog(activity);
        // No link answer is registered yet in this test, so retry must end with the dialog shown
        // again; 2500 ms covers the retry.
        openDialog().findViewById(R.id.btn_retry).performClick();
        idle(2500);
        Dialog again = openDialog();
        assertNotNull(again);

        answer("/app/api/link", 200, "{\"status\":1,\"data\":\"http://radio-station.example/live\"}");
        again.findViewById(R.id.btn_retry).performClick();
        idle(2500);
        // A successful retry sets the static liveUrl, and openDialog returning null means no
        // dialog is left showing.
        assertEquals("http://radio-station.example/live", HomeViewModel.liveUrl);
        assertNull(openDialog());

        model.showNotConnectedDialog(activity);
        // Cancel closes the dialog without retrying.
        openDialog().findViewById(R.id.btn_cancel).performClick();
        assertNull(openDialog());
    }

    @Test
    public void notConnectedDialogClosesOnceRetryFetchesTheLink() {
        answer("/app/api/link", 200, "{\"status\":1,\"data\":\"http://radio-station.example/live\"}");
        HomeActivity activity = startApp();
        HomeFragment home = (HomeFragment) AppTest.currentFragment(activity);
        home.showNotConnectedDialog();
        Dialog dialog = openDialog();
        dialog.findViewById(R.id.btn_retry).performClick();
        idle(2500);
        // This is HomeFragment's own static liveUrl, separate from HomeViewModel's.
        assertEquals("http://radio-station.example/live", HomeFragment.liveUrl);
        assertNull(openDialog());

        home.showNotConnectedDialog();
        openDialog().findViewById(R.id.btn_cancel).performClick();
        assertNull(openDialog());
    }

}
