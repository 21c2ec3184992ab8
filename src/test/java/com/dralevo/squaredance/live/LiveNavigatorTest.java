/*
 * Tests entry points into the live screens against the TestUtil backend: a streamer profile's live
 * link, the buttons of LiveTestActivity, and LiveNavigator.toUserLive leading to a room with chat.
 * Each test registers users, usually has one start a room, then drives the screen. It checks a
 * toast, the started intents, or the chat adapter's messages. The session is logged out after each
 * test.
 */
package com.dralevo.squaredance.live;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DjInformationActivity;
import com.dralevo.squaredance.adapter.LiveChatAdapter;
import com.dralevo.squaredance.api2.ApiManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveNavigatorTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The live link on a streamer's profile (shown while they are live) says live is unavailable. */
    @Test
    public void liveLinkUnavailable() throws Exception {
        String dj = registerAndLogin("13700140021", "主播丙");
        // The anchor goes live, so the profile has a live status to show.
        call(cb -> ApiManager.getInstance().getKApi().submitLiveInfo(cb, null, "晚场", null, null, null, null));
        registerAndLogin("13700140022", "观众丁");
        // The profile to show is chosen by the view_user_id extra.
        DjInformationActivity page = Robolectric.buildActivity(DjInformationActivity.class, new Intent().putExtra("view_user_id", dj)).setup().get();
        View play = page.findViewById(R.id.dj_isplay);
        // The link becomes visible only after the profile's live status has loaded.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        assertEquals(page.getString(R.string.live_unavailable_text), ShadowToast.getTextOfLatestToast());
    }

    /** The live test screen (explicit intent) opens the anchor, viewer, PC, release and finish screens through LiveNavigator. */
    @Test
    public void testScreenOpensLiveScreens() throws Exception {
        registerAndLogin("13700140023", "测试戊");
        LiveTestActivity test = Robolectric.buildActivity(LiveTestActivity.class).setup().get();
        // The buttons sit in the first child of flContent; button i must open screens[i], so the
        // order matters.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) test.findViewById(R.id.flContent)).getChildAt(0);
        Class<?>[] screens = {UpLiveAnchorActivity.class, UpLiveUserActivity.class, LiveUserPcActivity.class, LiveReleaseActivity.class,
                LiveFinishActivity.class, UpBackUserActivity.class, BackUserPcActivity.class};
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent next = shadowOf(test).getNextStartedActivity();
            // Only the class name is compared, from the explicit component of the started intent.
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Setting up each target checks that it starts from the intent the button built.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }

    /** A viewer sent to a live anchor's room joins it and chats; the room's chat brings the message back to the screen. */
    @Test
    public void watchLiveAndChat() throws Exception {
        String lord = registerAndLogin("13700150021", "主播庚");
        call(cb -> ApiManager.getInstance().getKApi().submitLiveInfo(cb, null, "夜场", null, null, null, null));
        registerAndLogin("13700150022", "观众辛");
        // A plain Activity is enough as the starting context for the navigator.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the viewer screen for the anchor's id; the viewer is the current session.
        LiveNavigator.toUserLive(from, lord, null);
        UpLiveUserActivity live = Robolectric.buildActivity(UpLiveUserActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits for both the inflated input field and a "来了" message in the chat list, since both
        // appear asynchronously.
        waitFor(() -> live.findViewById(R.id.et_input) != null && chatHas(live, "来了"));
        ((EditText) live.findViewById(R.id.et_input)).setText("好看");
        live.findViewById(R.id.tv_send).performClick();
        // The sent text counts only once the room's chat has returned it into the adapter.
        waitFor(() -> chatHas(live, "好看"));
    }

    /**
     * Scans every adapter position for a message whose content equals text exactly; returns false
     * when none matches.
     */
    private static boolean chatHas(Activity live, String text) {
        LiveChatAdapter chat = (LiveChatAdapter) ((ListView) live.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < chat.getCount(); i++) {
            if (text.equals(chat.getMessage(i).content)) {
                return true;
            }
        }
        return false;
    }
}
