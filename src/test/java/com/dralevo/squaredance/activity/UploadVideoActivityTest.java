/*
 * Drives the team uploads screen against the test backend. A new creator registers, creates a team
 * and publishes one video through the app's API classes, then opens the screen with that team id.
 * The row's edit control opens a menu dialog whose first item starts the edit screen for a result.
 * The test builds that screen from the captured intent, saves a new title, and reads the team's
 * videos back from the server to check that the change was stored. Each test logs out afterwards,
 * so the next one starts without a session.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoListEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A team's uploads, opened as MyGroupActivity opens it for the team's creator (extra group_id). */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The creator finds the team's published video, edits its title, and the server keeps the new title. */
    @Test
    public void editPublishedVideo() throws Exception {
        registerAndLogin("13700130002", "上传队长");
        // The group_id from the create response feeds both publishVideo and the screen's group_id
        // extra, so the screen lists exactly this fresh team.
        String gid = ((MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "上传舞队", "groupdesc", ""))).res_data.get("group_id");
        call(cb -> ApiManager.getInstance().getSecondaryProvider().publishVideo(cb, Collections.singletonList(new VideoPicParams(1, "http://pic/c.jpg")),
                "http://media/v.mp4", "1", gid, "晨练舞", null, "0"));
        UploadVideoActivity a = Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("group_id", gid)).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // Only one video is published, yet the adapter reports two entries. The video's own row is
        // read at index 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("晨练舞", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());

        row.findViewById(R.id.tv_edit).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        // Clicking position 0 with a null view picks the menu's first entry, which leads to the
        // edit screen.
        menu.performItemClick(null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric records the intent instead of launching the screen, so the edit screen is
        // built by hand from that intent.
        EditVideoActivity e = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.et_video_title)).setText("晨练舞新版");
        e.findViewById(R.id.btn_video_upload).performClick();
        // Polls until saving finishes the edit screen. Only then are the toast and the server's
        // copy checked.
        waitFor(e::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        VideoListEntity videos = (VideoListEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(cb, gid, 20, null, 1, null));
        // The team holds one video, so entry 0 of the first page is the edited one.
        assertEquals("晨练舞新版", videos.res_data.list.get(0).video_name);
    }
}
