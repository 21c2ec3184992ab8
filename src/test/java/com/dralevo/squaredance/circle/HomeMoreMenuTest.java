/*
 * Opens Home's more menu four times as a logged-in user and taps a different item each round. Each
 * round checks which activity starts and that the popup then closes. items and screens are
 * parallel arrays: tapping the item at index i must start the screen at index i.
 */
package com.dralevo.squaredance.circle;

import android.widget.PopupWindow;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.activity.MyGroupActivity;
import com.dralevo.squaredance.activity.SelectVideoActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMoreMenuTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /** Home's "more" menu, for a logged-in user, opens joining a team, creating one, my teams' videos and uploading. */
    @Test
    public void moreMenu() throws Exception {
        registerAndLogin("13700060002", "菜单舞友");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.join_team_popmenu, R.id.create_team_popmenu, R.id.my_video_popmenu, R.id.upload_video_popmenu};
        Class<?>[] screens = {JoinTeamActivity.class, CreateDanceTeamActivity.class, MyGroupActivity.class, SelectVideoActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is reopened each round because tapping an item closes it.
            main.findViewById(R.id.iv_more).performClick();
            // The popup is taken from the application shadow as the latest popup window shown.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(items[i]).performClick();
            // getNextStartedActivity consumes the started intent, so each round sees only its own
            // launch.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertFalse(menu.isShowing());
        }
        // Logs out here because this class has no after-test step.
        MyApplication.getInstance().logout();
    }
}
