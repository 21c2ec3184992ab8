package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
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
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DraftVideoActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** V7 (drafts): a picked video saved with 存草稿 is listed in the draft box and reopens in the release screen. */
    @Test
    public void saveDraftListAndResume() throws Exception {
        TestUtil.registerAndLogin("13700030002", "草稿君");
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        Intent picked = new Intent().putExtra("path", clip.getPath()).putExtra("video_res", 0);
        final ReleaseVideoActivity release = Robolectric.buildActivity(ReleaseVideoActivity.class, picked).setup().get();
        ShadowActivity shadow = shadowOf(release);
        ((EditText) release.findViewById(R.id.et_video_title)).setText("公园晨练");
        release.findViewById(R.id.view_dance_team).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("group_id", "8001").putExtra("group_name", "快乐舞队"));
        release.findViewById(R.id.view_dance_type).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("items_id", new ArrayList<>(Arrays.asList("1")))
                .putStringArrayListExtra("items_name", new ArrayList<>(Arrays.asList("民族舞"))));
        release.findViewById(R.id.btn_video_draft).performClick();
        TestUtil.waitFor(release::isFinishing);

        final DraftVideoActivity drafts = Robolectric.buildActivity(DraftVideoActivity.class).setup().get();
        final ListView list = (ListView) drafts.findViewById(R.id.listView);
        TestUtil.waitFor(() -> list.getChildCount() == 1);
        assertEquals("公园晨练", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent resume = shadowOf(drafts).getNextStartedActivity();
        assertEquals(clip.getPath(), ((DraftVideo) resume.getSerializableExtra("draftVideo")).video_path);
        ReleaseVideoActivity again = Robolectric.buildActivity(ReleaseVideoActivity.class, resume).setup().get();
        assertEquals("公园晨练", ((EditText) again.findViewById(R.id.et_video_title)).getText().toString());
        assertEquals("快乐舞队", ((MEnterView) again.findViewById(R.id.view_dance_team)).getText());
        assertEquals("民族舞", ((MEnterView) again.findViewById(R.id.view_dance_type)).getText());
    }
}
