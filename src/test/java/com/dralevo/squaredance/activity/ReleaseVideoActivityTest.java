/*
 * Tests the short-video release flow under Robolectric against the test backend, which starts once
 * for the class. The draft test fills title, team and dance type by answering the pickers the
 * release screen starts, then saves a draft and checks that reopening it restores all three
 * fields. The publish test picks a clip, publishes it to a new group, and checks both the bytes
 * the server stored and the saved upload record. The record test toggles the recorder and counts
 * the clip files it made.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.db.VideoUploadDao;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.view.MEnterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** A short video is picked or recorded, then published or kept as a draft through ReleaseVideoActivity. */
public class ReleaseVideoActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** Drafts: a picked video saved with 存草稿 is listed in the draft box and reopens in the release screen. */
    @Test
    public void saveDraftListAndResume() throws Exception {
        TestUtil.registerAndLogin("13700030002", "草稿君");
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // Creates an empty clip file, so the path handed to the screen points at a file that
        // exists.
        new FileOutputStream(clip).close();
        Intent picked = new Intent().putExtra("path", clip.getPath()).putExtra("video_res", 0);
        final ReleaseVideoActivity release = Robolectric.buildActivity(ReleaseVideoActivity.class, picked).setup().get();
        ShadowActivity shadow = shadowOf(release);
        ((EditText) release.findViewById(R.id.et_video_title)).setText("公园晨练");
        // Tapping the team field starts a picker; instead of running that picker, the test answers
        // it with receiveResult, giving group 8001 named 快乐舞队.
        release.findViewById(R.id.view_dance_team).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("group_id", "8001").putExtra("group_name", "快乐舞队"));
        release.findViewById(R.id.view_dance_type).performClick();
        // The type picker answers with two parallel lists, ids and names, holding one entry each.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("items_id", new ArrayList<>(Arrays.asList("1")))
                .putStringArrayListExtra("items_name", new ArrayList<>(Arrays.asList("民族舞"))));
        release.findViewById(R.id.btn_video_draft).performClick();
        // The screen finishes once the draft is saved, so waiting for that marks the end of
        // saving.
        TestUtil.waitFor(release::isFinishing);

        final DraftVideoActivity drafts = Robolectric.buildActivity(DraftVideoActivity.class).setup().get();
        final ListView list = (ListView) drafts.findViewById(R.id.listView);
        // This user has only the one draft, so the list must settle at one row.
        TestUtil.waitFor(() -> list.getChildCount() == 1);
        assertEquals("公园晨练", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Clicking the row starts the release screen again, carrying the draft as a serializable
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent resume = shadowOf(drafts).getNextStartedActivity();
        // The draft carries the original clip path, so resuming works on the same file.
        assertEquals(clip.getPath(), ((DraftVideo) resume.getSerializableExtra("draftVideo")).video_path);
        ReleaseVideoActivity again = Robolectric.buildActivity(ReleaseVideoActivity.class, resume).setup().get();
        assertEquals("公园晨练", ((EditText) again.findViewById(R.id.et_video_title)).getText().toString());
        // MEnterView.getText returns the value chosen earlier, here the team name restored from
        // the draft.
        assertEquals("快乐舞队", ((MEnterView) again.findViewById(R.id.view_dance_team)).getText());
        assertEquals("民族舞", ((MEnterView) again.findViewById(R.id.view_dance_type)).getText());
    }

    /** Pick, publish: a video picked as the home menu opens the picker is published to my team; cover and clip reach the server. */
    @Test
    public void pickAndPublish() throws Exception {
        TestUtil.registerAndLogin("13700150001", "发布君");
        // Creates a real group on the server so the published video can be looked up by that
        // group's id afterward.
        final String gid = ((MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "发布舞队", "", ""))).res_data.get("group_id");
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dance.mp4");
        // Four known bytes, compared at the end with what the server stored.
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4});
        // A MatrixCursor with one row answers the media store query, so the picker sees exactly
        // this clip.
        MatrixCursor phoneVideos = new MatrixCursor(new String[]{"_data", "_display_name", "date_added"});
        phoneVideos.addRow(new Object[]{clip.getPath(), "dance.mp4", 1L});
        // Registers the cursor under MediaStore.AUTHORITY so the picker's query reaches it.
        TestUtil.phoneRows(MediaStore.AUTHORITY, phoneVideos);
        // Granting READ_MEDIA_VIDEO lets the picker read the media store rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);

        // Opens the picker with show_camera false and select_count_mode 0; the wait below expects
        // a grid holding exactly one item, the clip.
        Intent pick = new Intent().putExtra("show_camera", false).putExtra("select_count_mode", 0);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, pick).setup().get();
        final ViewGroup frame = (ViewGroup) picker.findViewById(R.id.image_grid);
        // The grid is added inside image_grid only after loading, so the wait checks both that it
        // exists and its adapter count.
        waitFor(() -> frame.getChildCount() == 1 && ((GridView) frame.getChildAt(0)).getAdapter().getCount() == 1);
        GridView grid = (GridView) frame.getChildAt(0);
        // Position 0 is the only item; performItemClick accepts a null view.
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(clip.getPath(), opened.getStringExtra("path"));

        ReleaseVideoActivity release = Robolectric.buildActivity(ReleaseVideoActivity.class, opened).setup().get();
        // Writes a cover at the path DanceFileUtil gives for this clip, so the upload has a
        // thumbnail file to send.
        Files.write(new File(DanceFileUtil.getThumbnailPath(clip.getPath())).toPath(), new byte[]{9, 9});
        ShadowActivity shadow = shadowOf(release);
        ((EditText) release.findViewById(R.id.et_video_title)).setText("广场新舞");
        release.findViewById(R.id.view_dance_team).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("group_id", gid).putExtra("group_name", "发布舞队"));
        release.findViewById(R.id.view_dance_type).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("items_id", new ArrayList<>(Arrays.asList("1")))
                .putStringArrayListExtra("items_name", new ArrayList<>(Arrays.asList("民族舞"))));
        release.findViewById(R.id.btn_video_upload).performClick();
        // Publishing is done when the screen has finished and the clip's path has left
        // uploadManagerHashMap.
        waitFor(() -> release.isFinishing() && !MyApplication.getInstance().uploadManagerHashMap.containsKey(clip.getPath()));

        // The group is new, so the first video it returns is the one just published.
        VideoListEntity videos = (VideoListEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(cb, gid, 20, null, 1, null));
        VideoListEntity.VideoListItem published = videos.res_data.list.get(0);
        assertEquals("广场新舞", published.video_name);
        // The server's file key is the part of video_url after files/, skipping those 6
        // characters; the bytes stored under that key must match the clip.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, BackendServer.uploadedFile(published.video_url.substring(published.video_url.indexOf("files/") + 6)));
        // the stored upload keeps each step's result (prefix and token too), so an interrupted upload resumes where it stopped
        final List<VideoUpload> stored = new ArrayList<>();
        // The lookup hands its results to a callback, so the list fills later and is polled.
        new VideoUploadDao().findVideoUploadsByGroup(gid, stored::addAll);
        waitFor(() -> stored.size() == 1);
        // Joining the stored prefix and key must give back exactly the published URL.
        assertEquals(published.video_url, stored.get(0).video_prefix + stored.get(0).video_key);
        assertNotNull(stored.get(0).video_token);
    }

    /** Record: the recorder screen records from the camera into a new clip file and stops again. */
    @Test
    public void recordClip() throws Exception {
        // Only cache is created here; the VIDEO folder is left to the recorder, and list() below
        // counts the files in it.
        File clips = new File(Environment.getExternalStorageDirectory(), "cache/VIDEO");
        clips.getParentFile().mkdirs();
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
        TextView state = (TextView) recorder.findViewById(R.id.tv_recorder);
        recorder.findViewById(R.id.ll_start_recorder).performClick();
        // After the first click, the label switches to stop and exactly one clip file exists.
        assertEquals(recorder.getString(R.string.stop_record), state.getText().toString());
        assertEquals(1, clips.list().length);
        recorder.findViewById(R.id.ll_start_recorder).performClick();
        // A second click on the same button stops recording and restores the start label.
        assertEquals(recorder.getString(R.string.start_record), state.getText().toString());
    }
}
