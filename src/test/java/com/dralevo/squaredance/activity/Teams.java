package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.GroupApi2;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.loovee.common.xmpp.core.XMPPConnection;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Team tests' set-up: a team with a creator and one member (through the app's API classes), its chat, a picked image. */
final class Teams {
    private Teams() {
    }

    /** Logs a registered user in again as the phone login screen does. */
    static void login(String phone) throws Exception {
        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, phone, "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
    }

    /** The creator makes the team and invites the member, who accepts: {team, im group, creator, member}; logged in as the member. */
    static String[] team(String creatorPhone, String memberPhone) throws Exception {
        GroupApi2 group = ApiManager.getInstance().getGroupApi();
        String member = registerAndLogin(memberPhone, "队员" + memberPhone.substring(9));
        String creator = registerAndLogin(creatorPhone, "队长" + creatorPhone.substring(9));
        MapEntity team = (MapEntity) call(cb -> group.createGroup(cb, "舞队" + creatorPhone.substring(5), "groupdesc", ""));
        MapEntity invite = (MapEntity) call(cb -> group.inviteMembers(cb, Collections.singletonList(member), team.res_data.get("group_id"), null));
        login(memberPhone);
        call(cb -> group.handleApplies(cb, Collections.singletonList(invite.res_data.get("apply_ids")), "3"));
        return new String[]{team.res_data.get("group_id"), team.res_data.get("m_group_id"), creator, member};
    }

    /** The team chat as MessageFragment.openTeamChat opens it; waits until the chat client is connected. */
    static TeamChatActivity chat(String[] t) throws Exception {
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, new Intent().putExtra("im_group_id", t[1])
                .putExtra("groupId", t[0]).putExtra("nick", "舞队").putExtra("group_creater", t[2])).setup().get();
        waitFor(XMPPConnection::isConnected);
        return chat;
    }

    /** Answers the image picker the screen just started as MultiImageSelectorActivity does, with a small PNG (returned). */
    static File pick(Activity screen) throws Exception {
        File png = new File(screen.getFilesDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png.getPath()))));
        return png;
    }

    /** The members' user ids on the server (member/query). */
    static List<String> members(String teamId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (SeeTeamMemberEntity.SeeTeamMemberItem m : ((SeeTeamMemberEntity) call(cb -> ApiManager.getInstance().getC2Api()
                .getGroupMembers(cb, teamId, "20", UserPrefs.getInstance().getUserInfo().getUserId(), null))).res_data.list) {
            ids.add(m.user_id);
        }
        return ids;
    }
}
