/*
 * Robolectric tests of the launcher's tabs and the slider adapter, run on AppTestBase's host. The
 * navigation test checks which fragment is shown after each tab change and, once back on home,
 * that exactly one receiver exists for each of two actions. The slider test puts a ViewPager
 * straight into the activity and identifies its pages by drawable.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.calteto.salamfm.Adapters.SliderAdapter;
import com.calteto.salamfm.Model.SliderImages;
import com.calteto.salamfm.ui.home.HomeFragment;
import com.calteto.salamfm.ui.notifications.NotificationsFragment;
import com.calteto.salamfm.ui.settings.SettingsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The start: the launcher activity and its bottom navigation; the slider. */
public class AppTest extends AppTestBase {

    @Test
    public void startsOnHomeAndNavigatesToNotificationsAndSettings() {
        HomeActivity activity = startApp();
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        showScreen(activity, R.id.navigation_notifications);
        assertTrue(currentFragment(activity) instanceof NotificationsFragment);
        showScreen(activity, R.id.navigation_settings);
        assertTrue(currentFragment(activity) instanceof SettingsFragment);
        showScreen(activity, R.id.navigation_home);
        // the home view's receivers go with it: one of each after coming back
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("TRACKS_TRACKS")).size());
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("com.salamfm.VOLUME")).size());
    }

    @Test
    public void sliderPagesItsLocalImages() {
        HomeActivity activity = startApp();
        // The pager replaces the activity's content, so only the adapter's pages are laid out.
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new SliderAdapter(activity, new ArrayList<>(Arrays.asList(new SliderImages(R.drawable.logo06), new SliderImages(R.drawable.logo10)))));
        // Idling runs the pager's layout, which creates the current page and one neighbour; with
        // two pages that is both, so the count is 2.
        idle(100);
        assertEquals(2, pager.getChildCount());
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // getCreatedFromResId recovers each page's drawable resource id; comparing sets
            // ignores the pages' order.
            shown.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.logo06, R.drawable.logo10)), shown);
    }

    static Fragment currentFragment(HomeActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the destination on
        // screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
