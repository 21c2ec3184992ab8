/*
 * Tests LiveFinishActivity as opened by LiveNavigator.startLiveFinish from a LiveTestActivity,
 * against the TestUtil backend. In each test an anchor creates a room with submitLiveInfo and a
 * second user joins it. The finish screen is then built from the started intent and the test waits
 * for its asynchronously loaded viewer count. The room type argument (1 in the anchor test, 2 in
 * the viewer test) decides whether the no-playback tip is shown. The session is logged out after
 * each test.
 */
package com.dralevo.squaredance.live;

import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.LiveApi;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.ZBPlayBackEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveFinishActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * The anchor's finish screen (opened through LiveNavigator as the anchor screen does) ends the room and shows its
     * viewers, and that a broadcast this short has no playback.
     */
    @Test
    public void anchorFinish() throws Exception {
        String dj = registerAndLogin("13700140041", "主播庚");
        // getKApi is used as the LiveApi for room creation, joining and the playback list.
        LiveApi live = ApiManager.getInstance().getKApi();
        // The room id comes from the create response and is passed to both the join and the finish
        // screen.
        String room = ((CreateLiveEntity) call(cb -> live.submitLiveInfo(cb, null, "夜场", null, null, null, null))).res_data.live_room_id;
        registerAndLogin("13700140042", "观众辛");
        // The viewer joins as the current session, which makes the room's viewer count 1.
        call(cb -> live.joinLiveRoom(cb, dj, "1", room));
        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, "13700140041", "secret1", "1"));
        // Switches the session back to the anchor, because this finish screen is the anchor's.
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        // Built but not set up; it only serves as the context that starts the finish screen.
        LiveTestActivity from = Robolectric.buildActivity(LiveTestActivity.class).get();
        LiveNavigator.startLiveFinish(from, room, 1, null, null, null, null, null, "主播庚", dj, 0);
        LiveFinishActivity finish = Robolectric.buildActivity(LiveFinishActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView watched = finish.findViewById(R.id.tv_watch_count);
        // The expected text is the formatted live_finish_look string with a count of "1".
        String expected = finish.getString(R.string.live_finish_look, "1");
        waitFor(() -> expected.equals(watched.getText().toString()));
        assertEquals("直播已结束", ((TextView) finish.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.tv_no_back_tip).getVisibility());
        // Queries the anchor's playback list through the same API and expects a single entry.
        assertEquals(1, ((ZBPlayBackEntity) call(cb -> live.getPlayBackList(cb, dj, 10, null, null, 2))).res_data.list.size());
    }

    /** A viewer's finish screen (room type 2) loads the room without the anchor's "no playback" tip. */
    @Test
    public void viewerFinish() throws Exception {
        String dj = registerAndLogin("13700140043", "主播壬");
        String room = ((CreateLiveEntity) call(cb -> ApiManager.getInstance().getKApi().submitLiveInfo(cb, null, "晨场", null, null, null, null))).res_data.live_room_id;
        registerAndLogin("13700140044", "观众癸");
        // The viewer stays logged in, so the finish screen loads as the viewer.
        call(cb -> ApiManager.getInstance().getKApi().joinLiveRoom(cb, dj, "1", room));
        LiveTestActivity from = Robolectric.buildActivity(LiveTestActivity.class).get();
        LiveNavigator.startLiveFinish(from, room, 2, null, null, null, null, null, "主播壬", dj, 0);
        LiveFinishActivity finish = Robolectric.buildActivity(LiveFinishActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView watched = finish.findViewById(R.id.tv_watch_count);
        // Any non-empty text shows that the room's data has loaded, so the tip's visibility is
        // checked after the load.
        waitFor(() -> watched.getText().length() > 0);
        assertEquals(View.GONE, finish.findViewById(R.id.tv_no_back_tip).getVisibility());
    }
}
