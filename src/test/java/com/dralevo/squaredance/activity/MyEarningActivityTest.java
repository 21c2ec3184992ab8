/*
 * Builds earnings data through the API before any screen opens. The streamer creates a room and
 * logs out. The viewer recharges, the backend marks the order paid, and the viewer sends two gifts
 * to the room with a task reward claimed in between. The streamer then logs back in. The earnings
 * screen is checked for tickets and money, and then the list on the first tab of the
 * received-gifts screen is checked.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.LiveApi;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.RechargeEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEarningActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * A viewer (with diamonds from a recharge the test marks paid) sends a 5-diamond gift and a 10-gold gift in my live room; my
     * earnings (started with an explicit intent: nothing in the program opens MyEarningActivity) show the dance
     * tickets and money of the diamond gift alone, and "received gifts" lists the gift under its first tab, diamond gifts.
     */
    @Test
    public void earningsAndReceivedGifts() throws Exception {
        LiveApi live = ApiManager.getInstance().getLiveApi();
        TestUtil.registerAndLogin("13700120011", "主播甲");
        // The returned live_room_id is the room both of the viewer's gifts are sent to.
        String room = ((CreateLiveEntity) call(cb -> live.submitLiveInfo(cb, "", "晚间直播", "郑州", "", "", ""))).res_data.live_room_id;
        MyApplication.getInstance().logout();
        String viewer = TestUtil.registerAndLogin("13700120012", "观众乙");
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        String order = ((RechargeEntity) call(cb -> account.createRechargeOrder(cb, "1", 2))).res_data.out_trade_no;
        // The backend marks the order paid. queryPayResult is called with only a callback, so the
        // order number is stored in UserPrefs first for it to find.
        BackendServer.markPaid(order);
        UserPrefs.getInstance().putString("out_trade_no", order);
        call(cb -> account.queryPayResult(cb));
        call(cb -> live.sendGift(cb, "3", room, 1));
        // The reward is claimed between the two gifts; the test's description says the second gift
        // is paid in gold, not diamonds.
        call(cb -> ApiManager.getInstance().getTaskApi().receiveReward(cb, viewer, 2));
        call(cb -> live.sendGift(cb, "1", room, 1));
        MyApplication.getInstance().logout();
        // The streamer's account already exists, so it logs in through the API with the
        // registration password. saveLoginInfo then stores the session so the screens act as the
        // streamer.
        MapEntity login = (MapEntity) call(cb -> account.loginByPhone(cb, "13700120011", "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);

        MyEarningActivity earning = Robolectric.buildActivity(MyEarningActivity.class).setup().get();
        TextView tickets = earning.findViewById(R.id.myearning_dancenumber);
        // The expected 5 tickets and 0.5 money both come from the diamond gift alone, so the gold
        // gift must add nothing to either.
        waitFor(() -> "5".contentEquals(tickets.getText()));
        assertEquals("0.5", ((TextView) earning.findViewById(R.id.myearning_money)).getText().toString());
        earning.findViewById(R.id.btn_receive_gift).performClick();
        Intent next = shadowOf(earning).getNextStartedActivity();
        MyGiftListActivity gifts = Robolectric.buildActivity(MyGiftListActivity.class, next).setup().get();
        ViewPager pager = gifts.findViewById(R.id.viewpage);
        // The list is read from the fragment on the pager's current item, the first tab. Its view
        // exists only because setup() has created the fragments.
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.list_view);
        // The adapter may be attached after loading, so null is checked. Two rows are expected: a
        // summary row and the one diamond gift.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ListAdapter rows = list.getAdapter();
        // Row 0 holds the total value received, and row 1 describes the single gift.
        assertEquals("共收到价值“5钻石”的礼物", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_gift_sum)).getText().toString());
        TextView row = rows.getView(1, null, list).findViewById(R.id.tv_tip_desc);
        assertEquals("送出价值“5钻石”的舞鞋", row.getText().toString());
    }
}
