package com.dralevo.squaredance.wxapi;

import android.content.Intent;
import android.widget.TextView;

import com.dralevo.squaredance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * The pay-result intent WeChat sends to the exported entry; the stand-in's handleIntent finds no answer in it,
     * so the screen stays open, waiting for the result.
     */
    @Test
    public void payResultIntentIsRefused() throws Exception {
        Intent fromWeChat = new Intent().setClassName("com.dralevo.squaredance", WXPayEntryActivity.class.getName())
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        settle();
        assertEquals("正在获取支付结果…", ((TextView) entry.findViewById(R.id.tv_wechat_pay_result)).getText().toString());
        assertFalse(entry.isFinishing());
    }
}
