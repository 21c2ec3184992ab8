/*
 * Tests the create-team screen from empty input through to a created team. `fill` types a name,
 * taps the avatar and lets `Teams.pick` answer the picker, returning the picked file. The
 * successful test captures the invite intent that creation starts and reads the new team back
 * through the group API using `TestUtil.call`. It then compares the stored avatar bytes with the
 * picked file through `BackendServer`. The second test makes the name collide by creating it first
 * as another user, and expects the screen to stay open. External storage is marked mounted before
 * each screen is built; the backend starts once per class and logout follows each test.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.GroupDetailEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateDanceTeamActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** Types the team's name and picks an avatar (the picked file). */
    private static File fill(CreateDanceTeamActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.et_group_name)).setText(name);
        // Tapping the avatar view starts picking; the pick helper completes it and returns the
        // file used.
        screen.findViewById(R.id.riv_head).performClick();
        return Teams.pick(screen);
    }

    /**
     * "创建舞队" (opened as the message tab's menu opens it): refused without an avatar; with a name and a picked avatar the avatar is uploaded, the team is created with it
     * and the invite screen opens for the new team.
     */
    @Test
    public void createWithAvatar() throws Exception {
        String uid = registerAndLogin("13700100031", "建队人");
        // Set before the activity is built so the state is already in place when the avatar is
        // picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CreateDanceTeamActivity screen = Robolectric.buildActivity(CreateDanceTeamActivity.class).setup().get();
        // A fresh screen with no input offers no usable create button.
        assertFalse(screen.findViewById(R.id.btn_create).isEnabled());
        ((EditText) screen.findViewById(R.id.et_group_name)).setText("晨光舞队");
        // With a name but no avatar, the click ends in the avatar-required toast and starts
        // nothing.
        screen.findViewById(R.id.btn_create).performClick();
        assertEquals("请选择舞队头像", ShadowToast.getTextOfLatestToast());

        File png = fill(screen, "晨光舞队");
        screen.findViewById(R.id.btn_create).performClick();
        // A one-element array lets the polling lambda keep the intent it found, since captured
        // locals must be effectively final.
        Intent[] invite = new Intent[1];
        // The assignment sits inside the condition, so the intent seen on the successful poll is
        // the one kept.
        waitFor(() -> (invite[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(InviteTeamMemberActivity.class.getName(), invite[0].getComponent().getClassName());

        // The invite screen receives the new team's id, which is the handle used to read the team
        // back.
        String teamId = invite[0].getStringExtra("team_id");
        GroupDetailEntity.GroupDetailData team = ((GroupDetailEntity) call(cb -> ApiManager.getInstance().getGroupApi().getGroupDetail(cb, teamId))).res_data;
        assertEquals("晨光舞队", team.group_name);
        // The logged-in user becomes the creator.
        assertEquals(uid, team.group_creater);
        // The picture URL is cut from "images/" on, for example ".../images/a.png" becomes
        // "images/a.png", the key under which the backend kept the upload bytes.
        assertArrayEquals(Files.readAllBytes(png.toPath()), BackendServer.uploadedFile(team.group_pic.substring(team.group_pic.indexOf("images/"))));
    }

    /** A name another team has is refused with the server's message; the screen stays open and its progress closes. */
    @Test
    public void takenName() throws Exception {
        registerAndLogin("13700100032", "先建队的人");
        // The first user creates the name directly through the API so the screen's attempt as a
        // second user collides.
        call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "重名舞队", "groupdesc", ""));
        registerAndLogin("13700100033", "后建队的人");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CreateDanceTeamActivity screen = Robolectric.buildActivity(CreateDanceTeamActivity.class).setup().get();
        // The returned file is not needed here; only the name matters.
        fill(screen, "重名舞队");
        screen.findViewById(R.id.btn_create).performClick();
        waitFor(() -> "舞队名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused name leaves the screen open for another try.
        assertFalse(screen.isFinishing());
        // The progress dialog shown while creating must be dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
