package com.dralevo.squaredance.activity.temp;

import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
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

    /** M2: a user asks to join my team; my system messages (2009) list the request the server recorded for me. */
    @Test
    public void systemMessages() throws Exception {
        GroupApi2 group = ApiManager.getInstance().getGroupApi();
        registerAndLogin("13700070008", "队长丁");
        String team = ((MapEntity) call(cb -> group.createGroup(cb, "夕阳舞队", "desc", ""))).res_data.get("group_id");
        String applicant = registerAndLogin("13700070009", "舞友戊");
        call(cb -> group.inviteMembers(cb, Collections.singletonList(applicant), team, "想加入"));
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        MyApplication.getInstance().saveLoginInfo(((MapEntity) call(cb -> account.loginByPhone(cb, "13700070008", "secret1", "1"))).res_data);

        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        TextView content = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_content);
        assertEquals("舞友戊申请加入舞队夕阳舞队", content.getText().toString());
    }
}
