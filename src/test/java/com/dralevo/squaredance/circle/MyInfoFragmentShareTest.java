package com.dralevo.squaredance.circle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.util.CryptoUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentShareTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** Sharing the app to QQ zone from the My tab goes to ShareSDK, whose failure (no share service here) is shown. */
    @Test
    public void shareToQzone() throws Exception {
        TestUtil.registerAndLogin("13700110051", "分享甲");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        share(R.id.mitv_qzone);
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without QQ installed the QQ share asks to install it; the SMS invite carries the invite link with my encrypted id. */
    @Test
    public void smsInviteAndMissingQq() throws Exception {
        String uid = TestUtil.registerAndLogin("13700110052", "分享乙");
        share(R.id.mitv_qq);
        assertEquals("请先安装QQ客户端之后再分享", ShadowToast.getTextOfLatestToast());
        MainActivity main = share(R.id.mitv_duanxin);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        String link = ApiConfig.mobileBaseUrl + "web/invite/";
        assertTrue(body, body.contains(link));
        assertEquals(uid, CryptoUtil.getInstance().decrypt(Uri.decode(body.substring(body.indexOf(link) + link.length()))));
    }

    /** Opens the My tab, taps "share the app" and the given platform in its popup. */
    private static MainActivity share(int platform) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(3);
        waitFor(() -> main.findViewById(R.id.rl_my_share) != null);
        main.findViewById(R.id.rl_my_share).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(platform).performClick();
        return main;
    }
}
