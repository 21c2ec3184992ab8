package com.dralevo.squaredance.activity.temp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.zxing.CaptureActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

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
import static org.robolectric.Shadows.shadowOf;

/** Joining a team from "加入舞队": by name, nearby teams or the team's QR code. */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void clean() {
        LocationClient.setTestLocation(null);
        MyApplication.getInstance().logout();
    }

    /** A creator with a team: {team, creator}; logged in as the creator. */
    private static String[] team(String creatorPhone, String name) throws Exception {
        String creator = registerAndLogin(creatorPhone, "队长" + name);
        MapEntity team = (MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, name, "groupdesc", ""));
        return new String[]{team.res_data.get("group_id"), creator};
    }

    private static Activity next(Activity a) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
    }

    /** The user searches a team by name, opens it and applies; the creator then holds the application. A name with no team then lists none. */
    @Test
    public void searchAndApply() throws Exception {
        String[] t = team("13700100041", "搜索加入舞队");
        String uid = registerAndLogin("13700100042", "想加入的人");
        JoinTeamActivity join = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        join.findViewById(R.id.ll_search).performClick();
        Activity search = next(join);
        ((EditText) search.findViewById(R.id.et_search)).setText("搜索加入");
        ListView list = search.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Activity info = next(search);
        TextView name = info.findViewById(R.id.tv_group_name);
        waitFor(() -> "搜索加入舞队".contentEquals(name.getText()));
        info.findViewById(R.id.btn_askFor_addTeam).performClick();
        waitFor(() -> "已申请成功，请等待领队同意".equals(ShadowToast.getTextOfLatestToast()));
        // a name that matches no team after one that did shows the no-result view, not the earlier team
        ((EditText) search.findViewById(R.id.et_search)).setText("没有这个舞队");
        waitFor(() -> list.getAdapter().getCount() == 0 && search.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);

        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, "13700100041", "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        ApplyListEntity applies = (ApplyListEntity) call(cb -> ApiManager.getInstance().getGroupApi().getApplyList(cb, t[0]));
        assertEquals(uid, applies.res_data.list.get(0).user_id);
    }

    /** With a location fix the screen lists the teams nearby; a tap opens the team's page. */
    @Test
    public void nearbyTeams() throws Exception {
        String[] t = team("13700100043", "附近的舞队");
        // the creator was last seen in Harbin, far from the catalogue's teams
        call(cb -> ApiManager.getInstance().getSquareApi().uploadLocation(cb, t[1], "45.75", "126.63"));
        registerAndLogin("13700100044", "附近的人");
        BDLocation fix = new BDLocation();
        fix.setLatitude(45.76);
        fix.setLongitude(126.64);
        LocationClient.setTestLocation(fix);
        JoinTeamActivity join = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        GridViewWithHeaderAndFooter grid = join.findViewById(R.id.gridView);
        waitFor(() -> grid.getOriginalAdapter().getCount() == 1);
        grid.performItemClick(null, grid.getNumColumns(), 0);
        assertEquals(t[0], shadowOf(join).getNextStartedActivity().getStringExtra("group_id"));
    }

    /** "扫一扫" opens the scanner; a foreign code is refused, the team's QR link (as the invite screen encodes it) opens the team's page. */
    @Test
    public void scanTeamQrCode() throws Exception {
        String[] t = team("13700100045", "扫码舞队");
        String link = ((MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().getTeamQrCode(cb, t[0]))).res_data.get("url");
        registerAndLogin("13700100046", "扫码的人");
        JoinTeamActivity join = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        join.findViewById(R.id.tv_scan).performClick();
        Intent scan = shadowOf(join).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner's answer (CaptureActivity.deliver): RESULT_OK with the decoded text as "scan_result"
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "http://example.com/shop/42"));
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(join).getNextStartedActivity());
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, link));
        Intent info = shadowOf(join).getNextStartedActivity();
        assertEquals(DanceTeamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(t[0], info.getStringExtra("group_id"));
    }
}
