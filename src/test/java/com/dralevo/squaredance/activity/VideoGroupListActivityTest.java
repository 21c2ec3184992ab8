/*
 * Checks the team video grid. A new creator makes a team and publishes one video, and the grid
 * opened with that team id shows a single cell titled with the video's name. Tapping the cell
 * starts the player, and its intent carries the video id the server returned when the video was
 * published. The backend starts once for the class, and each test ends logged out.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A team's videos, opened as MyDanceTeamActivity and MyGroupActivity open it (extra group_id). */
@RunWith(RobolectricTestRunner.class)
public class VideoGroupListActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The team's published video shows in the grid, and tapping it opens the player on that video. */
    @Test
    public void teamVideosOpenPlayer() throws Exception {
        registerAndLogin("13700130005", "视频队长");
        String gid = ((MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "视频舞队", "groupdesc", ""))).res_data.get("group_id");
        // The publish response is kept because its video_id is what the player intent must carry.
        MapEntity pub = (MapEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().publishVideo(cb,
                Collections.singletonList(new VideoPicParams(1, "http://pic/g.jpg")), "http://media/g.mp4", "1", gid, "扇子舞", null, "0"));
        VideoGroupListActivity a = Robolectric.buildActivity(VideoGroupListActivity.class, new Intent().putExtra("group_id", gid)).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        // Polls until the grid holds the single published video, so the title check below reads
        // loaded data.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("扇子舞", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());

        // A null view and id 0 are enough here. Only position 0 matters to the item listener.
        grid.performItemClick(null, 0, 0);
        // Robolectric records started activities instead of running them, so the intent is
        // inspected directly.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Compares against the server's id, not a fixed value, so the test holds whatever id the
        // backend assigns.
        assertEquals(pub.res_data.get("video_id"), play.getStringExtra("video_id"));
    }
}
