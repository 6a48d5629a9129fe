/*
 * Checks that choosing each bottom navigation tab puts the matching fragment into the main
 * activity's frame. After each selection, assertShown drains the main looper and then asks the
 * fragment manager which fragment holds the frame. The last step goes back to Home, which shows
 * that the first tab can be shown again after the others.
 */
package com.cyterix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyterix.android.activity.MainActivity;
import com.cyterix.android.fragment.ExploreFragment;
import com.cyterix.android.fragment.FeedsFragment;
import com.cyterix.android.fragment.HomeFragment;
import com.cyterix.android.fragment.WriteFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomNavigationShowsEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation_main);

        assertShown(activity, HomeFragment.class);
        navigation.setSelectedItemId(R.id.bottom_explore);
        assertShown(activity, ExploreFragment.class);
        navigation.setSelectedItemId(R.id.bottom_feeds);
        assertShown(activity, FeedsFragment.class);
        navigation.setSelectedItemId(R.id.bottom_write);
        assertShown(activity, WriteFragment.class);
        navigation.setSelectedItemId(R.id.bottom_home);
        assertShown(activity, HomeFragment.class);
    }

    private void assertShown(MainActivity activity, Class<?> fragmentClass) {
        // The fragment switch from a tab selection can run later on the main looper. Idling the
        // looper first means the lookup sees the fragment just chosen and not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main)));
    }

}
