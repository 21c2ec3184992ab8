/*
 * Checks the recharge screen against the test backend, with a logout afterward. The test waits for
 * the three packages and opens the pay popup for the middle one, then chooses WeChat pay. After
 * the refusal toast, neither the screen's total nor the server's pay config may show any diamonds.
 * Finally, the title button leads to the diamond records, whose empty message is awaited.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.PayConfigEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * The recharge screen (started with an explicit intent: nothing in the program opens RechargeActivity) lists the
     * server's packages; the pay popup names the package's diamonds and price; paying one by WeChat is refused by the billing stand-in, no diamonds are credited, and the
     * diamond records (title button) show no recharge.
     */
    @Test
    public void wechatPayIsRefused() throws Exception {
        TestUtil.registerAndLogin("13700120001", "充值甲");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        LinearLayout items = recharge.findViewById(R.id.ll_recharge_item);
        // Package rows are added to the LinearLayout when the server answers, so the count is
        // polled until all three are there.
        waitFor(() -> items.getChildCount() == 3);
        // Index 1 is the middle package, which the next two assertions pin to 30 yuan with 30
        // extra.
        View item = items.getChildAt(1);
        assertEquals("￥30元", ((TextView) item.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("送30", ((TextView) item.findViewById(R.id.tv_give_num)).getText().toString());
        item.performClick();
        // The popup is not in the activity's view tree, so the test fetches it from the
        // application's shadow as the latest popup window.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup prices 300 diamonds at 30 yuan, which is 10 diamonds per yuan.
        assertEquals("充值300钻石，需支付30元", ((TextView) pay.getContentView().findViewById(R.id.tv_pay_price)).getText().toString());
        pay.getContentView().findViewById(R.id.rl_wx_pay).performClick();
        assertEquals("当前微信版本不支持支付，请升级微信", ShadowToast.getTextOfLatestToast());
        // The total on screen stays at 0 after the refused payment.
        assertEquals("0", ((TextView) recharge.findViewById(R.id.tv_sum)).getText().toString());
        // The pay config from the primary provider carries the server's diamond count, which
        // confirms nothing was credited on the server side.
        PayConfigEntity config = (PayConfigEntity) call(cb -> ApiManager.getInstance().getPrimaryProvider().requestPayConfig(cb));
        assertEquals("0", config.res_data.diamond_num);

        recharge.findViewById(R.id.tv_title_right).performClick();
        Intent details = shadowOf(recharge).getNextStartedActivity();
        DiamondDetailsActivity records = Robolectric.buildActivity(DiamondDetailsActivity.class, details).setup().get();
        TextView empty = records.findViewById(R.id.tv_empty_desc);
        // The view is looked up once before the wait, so the poll only watches its text for the
        // empty-records message.
        waitFor(() -> empty != null && "暂无充值记录".contentEquals(empty.getText()));
    }
}
