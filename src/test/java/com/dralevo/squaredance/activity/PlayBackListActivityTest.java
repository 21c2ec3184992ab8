/*
 * Covers the playback list screen against the test backend, with a logout after each test. One
 * test creates two broadcasts through the live API, ends each, and expects the screen to list
 * both, newest first. The other starts with no playbacks and follows the empty view's button to
 * the anchor screen. There, starting a broadcast stops at the licence check and leaves
 * ApiConfig.appKey null.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.LiveApi;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.live.UpLiveAnchorActivity;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackListActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** My playbacks (explicit intent) lists the broadcasts I ended, newest first, with title and host. */
    @Test
    public void myPlaybacks() throws Exception {
        registerAndLogin("13700140031", "主播己");
        // getKApi gives the LiveApi, which the test uses to create and end rooms without going
        // through any screen.
        LiveApi live = ApiManager.getInstance().getKApi();
        for (String title : new String[]{"早场", "午场"}) {
            // Only the title is set; the remaining arguments of submitLiveInfo are passed as null.
            CreateLiveEntity room = (CreateLiveEntity) call(cb -> live.submitLiveInfo(cb, null, title, null, null, null, null));
            // Exiting the room right after creating it ends the broadcast, and ended broadcasts
            // are what the list shows.
            call(cb -> live.exitRoom(cb, room.res_data.live_room_id));
        }
        PlayBackListActivity list = Robolectric.buildActivity(PlayBackListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // getChildCount counts laid-out rows, so the wait ends once both broadcasts are on screen.
        waitFor(() -> rows.getChildCount() == 2);
        // 午场 was created second, so finding it in the first row checks the newest-first order; the
        // next line checks the host is the registered nickname.
        assertEquals("午场", ((TextView) rows.getChildAt(0).findViewById(R.id.dj_broadcastid_title)).getText().toString());
        assertEquals("主播己", ((TextView) rows.getChildAt(1).findViewById(R.id.dj_broadcastid_host)).getText().toString());
    }

    /** With no playbacks, 我要直播 opens the anchor screen; starting the broadcast asks the live SDK's licence, which refuses here. */
    @Test
    public void goLiveFromEmptyList() throws Exception {
        registerAndLogin("13700150011", "新主播");
        PlayBackListActivity list = Robolectric.buildActivity(PlayBackListActivity.class).setup().get();
        View empty = list.findViewById(R.id.empty_view);
        // The empty view turns visible only after the server returns no playbacks, so its
        // visibility is polled.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // In the empty state, the tv_retry view is the 我要直播 button.
        list.findViewById(R.id.tv_retry).performClick();
        Intent anchor = shadowOf(list).getNextStartedActivity();
        assertEquals(UpLiveAnchorActivity.class.getName(), anchor.getComponent().getClassName());

        UpLiveAnchorActivity live = Robolectric.buildActivity(UpLiveAnchorActivity.class, anchor).setup().get();
        ((EditText) live.findViewById(R.id.et_title)).setText("晚场");
        live.findViewById(R.id.btn_start_live).performClick();
        // The refusal toast together with the still-null appKey shows the start stopped before any
        // key was stored.
        assertEquals("直播授权失败！", ShadowToast.getTextOfLatestToast());
        assertNull(ApiConfig.appKey);
    }
}
