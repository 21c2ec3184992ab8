/*
 * Covers assigning a study video to a team, with a logout after each test. Teams.team sets up the
 * team. By their use below, t[0] names the team for fetchNoticeAndVideo, t[1] is the chat group
 * id, and t[3] is the member whose inbox is checked. The test expects share to be refused until a
 * team is ticked, then checks the stored study video and the group chat message.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.dralevo.backend.ChatHub;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SeeNoticeOrVideoEntity;
import com.loovee.common.xmpp.core.XMPPConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudyVideoActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * From a video's "跟随学习" the creator ticks their team and shares (refused while none is ticked): the team's
     * study video is stored and the members get the study message in the team chat.
     */
    @Test
    public void assignToTeam() throws Exception {
        String[] t = Teams.team("13700100061", "13700100062");
        // Logs in again as the first number, so the screen acts as that user.
        Teams.login("13700100061");
        // Waits for XMPP so the study message can go out over a live connection.
        waitFor(XMPPConnection::isConnected);
        StudyVideoActivity screen = Robolectric.buildActivity(StudyVideoActivity.class,
                new Intent().putExtra("video_id", "7004").putExtra("video_name", "学跳水兵舞")).setup().get();
        ViewGroup teams = screen.findViewById(R.id.ll_container);
        // The list of teams loads asynchronously; the wait expects this user's single team.
        waitFor(() -> teams.getChildCount() == 1);
        screen.findViewById(R.id.btn_share).performClick();
        // Sharing with nothing ticked only shows this toast, and the screen stays open.
        assertEquals("请选择分享的舞队", ShadowToast.getTextOfLatestToast());
        teams.getChildAt(0).performClick();
        screen.findViewById(R.id.btn_share).performClick();
        waitFor(screen::isFinishing);
        assertEquals("学习成功", ShadowToast.getTextOfLatestToast());

        // Polls the server until the team's study video is 7004, since storing it may lag behind
        // the screen finishing.
        waitFor(() -> "7004".equals(((SeeNoticeOrVideoEntity) call(cb -> ApiManager.getInstance().getTeamApi()
                .fetchNoticeAndVideo(cb, t[0]))).res_data.study_video.video_id));
        // Waits until the member's last inbox entry carries a custom payload, which is the one
        // inspected below.
        waitFor(() -> ChatHub.inbox(t[3]).get(ChatHub.inbox(t[3]).size() - 1).custom != null);
        List<ChatHub.Msg> got = ChatHub.inbox(t[3]);
        ChatHub.Msg last = got.get(got.size() - 1);
        assertEquals(t[1], last.groupId);
        // The payload is passed as the failure message, so a failing check prints what actually
        // arrived.
        assertTrue(last.custom, last.custom.contains("\"newstype\":\"studyvideo\"") && last.custom.contains("学跳水兵舞"));
    }
}
