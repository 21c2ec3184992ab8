/*
 * Drives the team-management screens as a team creator against a backend started once per class.
 * Most setup goes through the group and account APIs via `TestUtil.call`. `login` switches to an
 * already registered user, and `createTeam` returns the server's ids. `teamWithApplicant` builds a
 * team with a pending join request and ends logged in as the creator. Screens are chained by
 * building each activity from the intent the previous one started. Outcomes are then checked
 * through API reads such as `detail` and `memberIds`. There is no logout hook; each test logs in
 * its own users.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.view.AlphabetListView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.DeleteTeamMemberActivity;
import com.dralevo.squaredance.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.GroupApi2;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.bean.PhoneContact;
import com.dralevo.squaredance.db.GroupMessageDao;
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeNoticeOrVideoEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import com.dralevo.squaredance.utils.UrlUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.settle;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dance teams as their creator: inviting members, managing the team and approving a join request.
 */
@RunWith(RobolectricTestRunner.class)
public class DanceTeamTest {
    /**
     * Cast at construction; if the primary provider is not an `AccountApi`, creating the test
     * instance fails.
     */
    private final AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
    private final GroupApi2 group = ApiManager.getInstance().getGroupApi();

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /**
     * Logs in an existing user by phone and stores the returned data in the application, switching
     * the current user without registering again.
     */
    private void login(String phone) throws Exception {
        MapEntity login = (MapEntity) call(cb -> account.loginByPhone(cb, phone, "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
    }

    /** group/add as CreateDanceTeamActivity sends it: group_id and m_group_id. */
    private Map<String, String> createTeam(String name) throws Exception {
        MapEntity team = (MapEntity) call(cb -> group.createGroup(cb, name, "groupdesc", ""));
        // Uses the server's message as the failure text so a refused creation shows its reason.
        assertTrue(team.msg, team.isSuccess());
        return team.res_data;
    }

    /** The creator makes a team, a second user asks to join it; ends logged in as the creator: {team, applicant, apply id, creator}. */
    private String[] teamWithApplicant(String creatorPhone, String applicantPhone, String name) throws Exception {
        String creator = registerAndLogin(creatorPhone, "队长" + name);
        // Created while the creator is logged in, so the creator owns it.
        String teamId = createTeam(name).get("group_id");
        String applicant = registerAndLogin(applicantPhone, "队员" + name);
        // Sent as the applicant, naming their own id, which makes it a join request; the reply
        // carries the apply id used to handle it.
        MapEntity apply = (MapEntity) call(cb -> group.inviteMembers(cb, Collections.singletonList(applicant), teamId, "想加入"));
        // Switches back so the caller acts as the team's owner.
        login(creatorPhone);
        return new String[]{teamId, applicant, apply.res_data.get("apply_ids"), creator};
    }

    private GroupDetailEntity.GroupDetailData detail(String teamId) throws Exception {
        return ((GroupDetailEntity) call(cb -> group.getGroupDetail(cb, teamId))).res_data;
    }

    /** member/query (group/detail answers from its cache first). */
    private List<String> memberIds(String teamId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (SeeTeamMemberEntity.SeeTeamMemberItem m : ((SeeTeamMemberEntity) call(cb -> ApiManager.getInstance().getC2Api()
                .getGroupMembers(cb, teamId, "20", UserPrefs.getInstance().getUserInfo().getUserId(), null))).res_data.list) {
            ids.add(m.user_id);
        }
        return ids;
    }

    private static View row(ListView list, int i) {
        // Skips header rows so index 0 is the first data row; each call builds a fresh row from
        // current adapter data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private InviteTeamMemberActivity inviteScreen(String teamId) {
        return Robolectric.buildActivity(InviteTeamMemberActivity.class, new Intent().putExtra("team_id", teamId)).setup().get();
    }

    /** The creator searches a user by nickname from the invite screen and invites them; the user then holds the invitation. */
    @Test
    public void inviteBySearch() throws Exception {
        registerAndLogin("13700020001", "搜索舞友甲");
        String creator = registerAndLogin("13700020002", "队长甲");
        // The second login leaves the creator logged in; the first user exists only to be found by
        // search.
        InviteTeamMemberActivity hub = inviteScreen(createTeam("邀请舞队").get("group_id"));
        hub.findViewById(R.id.ll_search_bar).performClick();
        InviteSearchUserActivity search = Robolectric.buildActivity(InviteSearchUserActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("搜索舞友甲");
        ListView list = search.findViewById(R.id.listview);
        // Typing starts the search; exactly one user matches the nickname.
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.tv_operate).performClick();
        // The invite reply changes the row's view type to 0; the row is then rebuilt so its status
        // text shows the invited state.
        waitFor(() -> list.getAdapter().getItemViewType(0) == 0);
        assertEquals("已邀请", ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString());

        // As the invitee, the first pending entry must name the creator as the one who invited.
        login("13700020001");
        ApplyListEntity invites = (ApplyListEntity) call(cb -> group.getApplyList(cb, null));
        assertEquals(creator, invites.res_data.list.get(0).user_id);
    }

    /** 手机号码 on the invite screen opens an SMS with the team's name and QR-code link from the server. */
    @Test
    public void inviteByMobile() throws Exception {
        String creator = registerAndLogin("13700020003", "队长乙");
        String teamId = createTeam("短信舞队").get("group_id");
        InviteTeamMemberActivity hub = inviteScreen(teamId);
        // The QR image arriving means the team's link has loaded; `settle` follows before the
        // button is tapped.
        waitFor(() -> ((ImageView) hub.findViewById(R.id.img_QRcode)).getDrawable() != null);
        settle();
        hub.findViewById(R.id.btn_mobile_number).performClick();
        Intent sms = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我在短信舞队"));
        // The link starts at the first "http" in the body and must decode back to the created
        // team's id.
        assertEquals(teamId, UrlUtils.parseGroupId(body.substring(body.indexOf("http"))));
    }

    /** A phone contact who is not an app user, found through 手机通讯录 and its search, is invited by an SMS with the team's name and QR-code link. */
    @Test
    public void inviteContactBySms() throws Exception {
        registerAndLogin("13700150031", "队长丙");
        String teamId = createTeam("通讯录舞队").get("group_id");
        PhoneContact aunt = new PhoneContact();
        aunt.phoneNumber = "13900150032";
        aunt.displayName = "王阿姨";
        aunt.firstSpell = "w";
        aunt.fullSpell = "wangayi";
        // Contacts are injected into the application field so the screen reads this one contact
        // instead of the device address book.
        MyApplication.getInstance().phoneContacts = new ArrayList<>(Collections.singletonList(aunt));
        InviteTeamMemberActivity hub = inviteScreen(teamId);
        waitFor(() -> ((ImageView) hub.findViewById(R.id.img_QRcode)).getDrawable() != null);
        settle();
        hub.findViewById(R.id.btn_contacts).performClick();
        InviteContactsJoinTeamActivity book = Robolectric.buildActivity(InviteContactsJoinTeamActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView bookList = ((AlphabetListView) book.findViewById(R.id.listview)).getmListView();
        // One injected contact gives an adapter count of two; position 0 is clicked to open the
        // contact search.
        waitFor(() -> bookList.getAdapter() != null && bookList.getAdapter().getCount() == 2);
        bookList.getAdapter().getView(0, null, bookList).performClick();

        SearchContactsJoinTeamActivity search = Robolectric.buildActivity(SearchContactsJoinTeamActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.listview);
        // The first result's operate button opens the mobile-invite screen for that contact.
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_operate).performClick();
        InviteMobileJoinTeamActivity mobile = Robolectric.buildActivity(InviteMobileJoinTeamActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        mobile.findViewById(R.id.btn_invite).performClick();
        Intent sms = shadowOf(mobile).getNextStartedActivity();
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我在通讯录舞队"));
        assertEquals(teamId, UrlUtils.parseGroupId(body.substring(body.indexOf("http"))));
    }

    /** The creator renames the team and publishes a notice, each screen started as the core screens start it. */
    @Test
    public void renameAndPublishNotice() throws Exception {
        registerAndLogin("13700020004", "队长丙");
        Map<String, String> team = createTeam("旧名舞队");
        String teamId = team.get("group_id");
        ModifyTeamNameActivity rename = Robolectric.buildActivity(ModifyTeamNameActivity.class,
                new Intent().putExtra("group_id", teamId).putExtra("group_name", "旧名舞队")).setup().get();
        ((EditText) rename.findViewById(R.id.et_group_name)).setText("新名舞队 ");
        rename.findViewById(R.id.btn_submit).performClick();
        // Finishing marks the server's answer; the result intent carries the new name back to the
        // caller.
        waitFor(rename::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名舞队", shadowOf(rename).getResultIntent().getStringExtra("group_name"));
        assertEquals("新名舞队", detail(teamId).group_name);

        ReleaseNoticeActivity notice = Robolectric.buildActivity(ReleaseNoticeActivity.class,
                new Intent().putExtra("group_id", teamId).putExtra("im_group_id", team.get("m_group_id"))).setup().get();
        ((EditText) notice.findViewById(R.id.et_send_content)).setText("周六早上八点广场集合");
        notice.findViewById(R.id.btn_sendNotice).performClick();
        waitFor(notice::isFinishing);
        assertEquals("公告发布成功", ShadowToast.getTextOfLatestToast());
        // The published notice is read back from the team API to prove it was stored.
        SeeNoticeOrVideoEntity stored = (SeeNoticeOrVideoEntity) call(cb -> ApiManager.getInstance().getTeamApi().fetchNoticeAndVideo(cb, teamId));
        assertEquals("周六早上八点广场集合", stored.res_data.notic_json.notic_content);
    }

    /** The creator ticks a member in DeleteTeamMemberActivity and deletes them; the team keeps only its creator. */
    @Test
    public void deleteMember() throws Exception {
        String[] t = teamWithApplicant("13700020005", "13700020006", "删人舞队");
        // Handling the apply with status "3" adds the applicant, as the two-member check below
        // shows.
        call(cb -> group.handleApplies(cb, Collections.singletonList(t[2]), "3"));
        assertEquals(2, memberIds(t[0]).size());
        DeleteTeamMemberActivity screen = Robolectric.buildActivity(DeleteTeamMemberActivity.class,
                new Intent().putExtra("group_id", t[0]).putExtra("group_creater", t[3])).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The team has two members, but the screen given the creator's id lists one data row.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // Clicking at the header offset ticks the first member row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        screen.findViewById(R.id.btn_submit).performClick();
        // Deletion asks for confirmation; the dialog's yes button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion only header rows remain.
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
        assertEquals(Collections.singletonList(t[3]), memberIds(t[0]));
    }

    /** A user asks to join; the creator agrees in the verification messages and the team then holds the applicant. */
    @Test
    public void approveJoinRequest() throws Exception {
        String[] t = teamWithApplicant("13700020007", "13700020008", "审核舞队");
        // The pushed request, stored as MessageDispatcher (not in the build yet) stores a joingroup system message.
        GroupMessage request = new GroupMessage();
        // The apply id appears both in the message id and as the last argument, tying the stored
        // message to the pending request.
        request.init("n" + t[2], "队员审核舞队申请加入舞队审核舞队", t[1] + "@mk", "", "", "system", "joingroupmsg_approve", "joingroup", t[2]);
        boolean[] saved = new boolean[1];
        // Saving is asynchronous; the flag set in the callback is awaited so the screen finds the
        // message when it loads.
        GroupMessageDao.saveOrReplaceGroupMessage(request, v -> saved[0] = true);
        waitFor(() -> saved[0]);

        ValidationMessageActivity screen = Robolectric.buildActivity(ValidationMessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        View item = row(list, 0);
        assertEquals(request.body, ((TextView) item.findViewById(R.id.tv_content)).getText().toString());
        item.findViewById(R.id.tv_agree).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rebuilt row shows the agreed state, and the member query confirms the applicant
        // joined.
        assertEquals("已同意", ((TextView) row(list, 0).findViewById(R.id.tv_hint)).getText().toString());
        assertTrue(memberIds(t[0]).contains(t[1]));
    }
}
