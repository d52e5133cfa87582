/*
 * Drives MainActivity's bottom bar under Robolectric. The test taps tabs 1, 2, 3, 4 and 0 in turn
 * and checks which fragment fills R.id.main_container after each tap. Then, for tabs 1, 3 and 4,
 * it opens the tab, sends Back to that screen's view, expects RunsMainFragment with tab 0
 * selected, and opens the tab once more. The helper tap clicks a view, advances the main looper
 * and returns whatever fragment the container then holds.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.fragments.InfoPageFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunJobsTest;
import com.melbevan.performance.android.experience.ui.fragments.RunsMainFragment;
import com.melbevan.performance.android.experience.ui.fragments.SettingsFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserDetailFragment;
import com.melbevan.performance.android.experience.ui.fragments.VehicleDetailFragment;
import com.roughike.bottombar.BottomBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each bottom-bar tab shows its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Set at the start of the test; tap reads the fragment manager from it, so tap must not run
     * before it is set.
     */
    private MainActivity activity;

    private Fragment tap(View view) {
        shadowOf(view).checkedPerformClick();
        // Advances the looper clock by two seconds and runs the posted and delayed work that falls
        // due, such as the fragment transaction, so the container already holds the new screen
        // when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void eachTabShowsItsScreenAndBackReturnsToDashboard() {
        activity = RunJobsTest.launch();
        // The bar is not found by id but as the second child of main_activity's parent, so a
        // change in that layout order breaks the lookup.
        BottomBar bar = (BottomBar) ((ViewGroup) activity.findViewById(R.id.main_activity).getParent()).getChildAt(1);
        // screens[i] is the fragment expected after tapping tabs[i]; putting tab 0 last ends the
        // loop on RunsMainFragment.
        int[] tabs = {1, 2, 3, 4, 0};
        Class<?>[] screens = {UserDetailFragment.class, VehicleDetailFragment.class, SettingsFragment.class,
                InfoPageFragment.class, RunsMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(screens[i], tap(bar.getChildAt(tabs[i])).getClass());
            assertTrue(bar.isShown());
        }

        // Back from the Driver, Settings and Info screens: the dashboard, with the bar on its tab, so
        // the tab left opens its screen again.
        for (int tab : new int[] {1, 3, 4}) {
            // Back goes to the fragment's root view as an ACTION_UP key event, so that view has to
            // handle the key for the dashboard to return.
            tap(bar.getChildAt(tab)).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RunsMainFragment);
            assertTrue(bar.getChildAt(0).isSelected());
            // Tabs 1 to 4 sit at indexes 0 to 3 of the arrays above, so screens[tab - 1] is the
            // tab's screen; for example, tab 3 gives SettingsFragment.
            assertEquals(screens[tab - 1], tap(bar.getChildAt(tab)).getClass());
        }
    }
}
