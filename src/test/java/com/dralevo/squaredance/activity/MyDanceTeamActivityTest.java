package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.TeamMembersCoachVersionActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My team from the chat's top-right button: as a member and as its creator. */
@RunWith(RobolectricTestRunner.class)
public class MyDanceTeamActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    private Intent opened;

    /** The team page the chat's top-right button opens (for result 1), once it shows the team's two members. */
    private Activity teamPage(TeamChatActivity chat) throws Exception {
        chat.findViewById(R.id.iv_right).performClick();
        opened = shadowOf(chat).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        TextView count = page.findViewById(R.id.tv_member_count);
        waitFor(() -> "2人".contentEquals(count.getText()));
        return page;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A member opens the team page from the chat and leaves the team; the page and the chat close, the server drops the member. */
    @Test
    public void memberLeaves() throws Exception {
        String[] t = Teams.team("13700100051", "13700100052");
        TeamChatActivity chat = Teams.chat(t);
        Activity page = teamPage(chat);
        assertTrue(page instanceof MyDanceTeamActivity);
        assertEquals("舞队100051", ((TextView) page.findViewById(R.id.tv_group_name)).getText().toString());
        page.findViewById(R.id.bt_quit_the_team).performClick();
        confirm();
        waitFor(page::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        closes(chat, page);
        assertEquals(Collections.singletonList(t[2]), Teams.members(t[0]));
    }

    /** The page's result goes back to the chat, which closes on result 74. */
    private void closes(TeamChatActivity chat, Activity page) {
        shadowOf(chat).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(chat.isFinishing());
    }

    /** The creator changes the team's avatar (album, crop): it is uploaded and stored as the team's picture. */
    @Test
    public void creatorChangesAvatar() throws Exception {
        String[] t = Teams.team("13700100053", "13700100054");
        Teams.login("13700100053");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity page = teamPage(Teams.chat(t));
        assertTrue(page instanceof MyDanceTeamCoachVersionActivity);
        page.findViewById(R.id.rl_head_pic).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu)).performItemClick(null, 1, 1);
        File png = Teams.pick(page);
        Intent crop = shadowOf(page).getNextStartedActivity();
        Files.copy(png.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String pic = ((MyGroupEntity) call(cb -> ApiManager.getInstance().getGroupApi().requestMyGroups(cb, 20, null, "2"))).res_data.list.get(0).group_pic;
        assertTrue(pic, BackendServer.uploadedFile(pic.substring(pic.lastIndexOf('/') + 1)) != null);
    }

    /** The creator of a team without videos dissolves it: the page and the chat close and the team is gone from the search. */
    @Test
    public void creatorDissolves() throws Exception {
        String[] t = Teams.team("13700100055", "13700100056");
        Teams.login("13700100055");
        TeamChatActivity chat = Teams.chat(t);
        Activity page = teamPage(chat);
        page.findViewById(R.id.bt_quit_the_team).performClick();
        confirm();
        waitFor(page::isFinishing);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());
        closes(chat, page);
        SearchTeamEntity found = (SearchTeamEntity) call(cb -> ApiManager.getInstance().getC2Api().searchDanceTeam(cb, "舞队100055", 0, 9));
        assertEquals(0, found.res_data.list.size());
    }

    /** From the team page's members the creator long-presses a member and deletes them; the list and the server drop them. */
    @Test
    public void creatorDeletesMember() throws Exception {
        String[] t = Teams.team("13700100057", "13700100058");
        Teams.login("13700100057");
        Activity page = teamPage(Teams.chat(t));
        page.findViewById(R.id.rl_1).performClick();
        TeamMembersCoachVersionActivity members = Robolectric.buildActivity(TeamMembersCoachVersionActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        int row = t[3].equals(((SeeTeamMemberEntity.SeeTeamMemberItem) list.getAdapter().getItem(0)).user_id) ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu)).performItemClick(null, 0, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singletonList(t[2]), Teams.members(t[0]));
    }
}
