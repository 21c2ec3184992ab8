/*
 * Robolectric tests of LoginActivity against the TestUtil backend: third-party login that fails,
 * and browsing without logging in. The launching intents carry the extras the callers pass,
 * current_index and anim. Each test checks the outcome through toasts, view state and the started
 * intents.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.view.View;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.circle.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** WeChat and QQ login (opened from Home's login bar): the sign-in service fails, the screen says so and offers both again. */
    @Test
    public void thirdPartyLoginFails() throws Exception {
        // Extras as Home's login bar passes them, with index 0 for Home.
        Intent intent = new Intent().putExtra("current_index", 0).putExtra("anim", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        String failed = login.getString(R.string.auth_error);
        // WeChat and QQ go through the same sequence, one after the other, on the same screen.
        for (int id : new int[]{R.id.rl_weixin, R.id.rl_QQ}) {
            View entry = login.findViewById(id);
            entry.performClick();
            assertEquals(login.getString(R.string.logining), ShadowToast.getTextOfLatestToast());
            // The entry stays disabled while a sign-in is pending, which blocks a second tap.
            assertFalse(entry.isEnabled());
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // The failure toast re-enables the entry, so the user can try again.
            assertTrue(entry.isEnabled());
        }
        // A failed sign-in opens no screen and leaves the user logged out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserPrefs.getInstance().isLoginState());
    }

    /** "look around first" (after a logged-out tab tap) opens the main screen on Home, shown without the tab bar. */
    @Test
    public void browseWithoutLogin() throws Exception {
        // Index 2 stands for the tab tapped while logged out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("current_index", 2)).setup().get();
        login.findViewById(R.id.temp_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets queued fragment work finish before the tab and fragment are checked.
        TestUtil.settle();
        assertEquals(0, main.tabHost.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_0_text)) instanceof HomeFragment);
        // TestUtil.homeShownLoggedOut checks that Home is shown without the tab bar.
        assertTrue(TestUtil.homeShownLoggedOut(main));
    }
}
