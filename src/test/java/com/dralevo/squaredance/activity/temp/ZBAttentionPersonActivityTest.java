/*
 * Checks the fan list screen. One user follows another through the live API. The followed user
 * logs back in and opens the list as type 2 for their own id, then taps the follower's follow
 * toggle. The last check reads the follow list from the server, so it proves the tap reached the
 * server and not just the row.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.LiveApi;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.ZBAttentionPersonEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ZBAttentionPersonActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** My fan list (2019), as the My tab opens it, shows who follows me; following them back lands in my follow list. */
    @Test
    public void fansAndFollowBack() throws Exception {
        // getKApi answers the LiveApi used for following and for reading follow lists.
        LiveApi live = ApiManager.getInstance().getKApi();
        String me = registerAndLogin("13700070010", "领舞者");
        // Registered last, the fan is the logged-in user when addAttention runs, so the fan
        // follows me.
        String fan = registerAndLogin("13700070011", "追随者");
        call(cb -> live.addAttention(cb, me));
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        // Logs me back in so the screen shows my fans.
        MyApplication.getInstance().saveLoginInfo(((MapEntity) call(cb -> account.loginByPhone(cb, "13700070010", "secret1", "1"))).res_data);

        ZBAttentionPersonActivity screen = Robolectric.buildActivity(ZBAttentionPersonActivity.class,
                new Intent().putExtra("type", 2).putExtra("user_id", me)).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        // One row, since the fan is my only follower.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("追随者", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // cb_status on a fan's row follows them back. Success shows only as a toast, so the test
        // waits on its text.
        row.findViewById(R.id.cb_status).performClick();
        waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Asks the server for my follow list, first page of 10; the fan must be its first entry.
        ZBAttentionPersonEntity follows = (ZBAttentionPersonEntity) call(cb -> live.getAttentionPersons(cb, me, 1, 10, null, null, null, me));
        assertEquals(fan, follows.res_data.list.get(0).user_id);
    }
}
