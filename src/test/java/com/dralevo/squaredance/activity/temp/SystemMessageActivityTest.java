/*
 * Checks the system-message screen end to end. A leader creates a team and invites a member; the
 * member accepts under their own login; the leader, logged back in, sees one message reading 已同意
 * for the team. Each login switch goes through loginByPhone and saveLoginInfo, so the stored
 * session matches whichever user the next API call must act as. The backend starts once per class
 * and each test logs out afterwards.
 */
package com.dralevo.squaredance.activity.temp;

import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.GroupApi2;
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
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * A user accepts my invitation to my team; the server records and pushes the answer, the message tab shows the
     * 系统消息 row, and it opens my system messages (2009).
     */
    @Test
    public void systemMessages() throws Exception {
        GroupApi2 group = ApiManager.getInstance().getGroupApi();
        // The member registers first, so the leader, registered second, is the one logged in when
        // the team is created.
        String member = registerAndLogin("13700070009", "舞友戊");
        registerAndLogin("13700070008", "队长丁");
        // res_data is a map; group_id and, below, apply_ids are the keys read from the server's
        // answer.
        String team = ((MapEntity) call(cb -> group.createGroup(cb, "夕阳舞队", "desc", ""))).res_data.get("group_id");
        // Invites only the member, so apply_ids is used below as the single invitation id.
        String invite = ((MapEntity) call(cb -> group.inviteMembers(cb, Collections.singletonList(member), team, null))).res_data.get("apply_ids");
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        // Switches the session to the member, who answers the invitation.
        MyApplication.getInstance().saveLoginInfo(((MapEntity) call(cb -> account.loginByPhone(cb, "13700070009", "secret1", "1"))).res_data);
        // The "3" answer is the one the leader later reads as 已同意.
        call(cb -> group.handleApplies(cb, Collections.singletonList(invite), "3"));
        // Back to the leader, whose system messages the screen lists.
        MyApplication.getInstance().saveLoginInfo(((MapEntity) call(cb -> account.loginByPhone(cb, "13700070008", "secret1", "1"))).res_data);

        // The intent is the one TestUtil builds for opening the 系统消息 row, standing for the message
        // tab's tap.
        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class, TestUtil.openMessageRow("系统消息")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // The adapter count includes the pull-to-refresh list's header and footer views, so one
        // message means headers + footers + 1.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        // Builds the first data row by skipping the header views.
        TextView content = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_content);
        assertEquals("已同意：夕阳舞队", content.getText().toString());
    }
}
