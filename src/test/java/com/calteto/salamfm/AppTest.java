package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.calteto.salamfm.ui.home.HomeFragment;
import com.calteto.salamfm.ui.notifications.NotificationsFragment;
import com.calteto.salamfm.ui.settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The start: the launcher activity and its bottom navigation. */
public class AppTest extends AppTestBase {

    @Test
    public void startsOnHomeAndNavigatesToNotificationsAndSettings() {
        HomeActivity activity = startApp();
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);

        navView.setSelectedItemId(R.id.navigation_notifications);
        idle(100);
        assertTrue(currentFragment(activity) instanceof NotificationsFragment);

        navView.setSelectedItemId(R.id.navigation_settings);
        idle(100);
        assertTrue(currentFragment(activity) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_privacy_policy).getVisibility());
    }

    static Fragment currentFragment(HomeActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
