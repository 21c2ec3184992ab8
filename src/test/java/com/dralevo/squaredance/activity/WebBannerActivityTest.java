package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.zxing.CaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBannerActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** "my account" on the My tab opens its page; the page's logout (JS bridge) logs me out. */
    @Test
    public void accountPageLogout() throws Exception {
        TestUtil.registerAndLogin("13700110041", "网页甲");
        WebBannerActivity page = fromMyTab(R.id.tv_my_account);
        assertEquals(ApiConfig.mobileBaseUrl + "web/my_account", page.getIntent().getStringExtra("info_url"));
        js(page, "logout");
        waitFor(() -> !UserPrefs.getInstance().isLoginState());
    }

    /** A page's upload needs a login and a team: without a team it opens team creation, with one it offers the ways to upload (drafts, camera). */
    @Test
    public void uploadFromPage() throws Exception {
        WebBannerActivity page = Robolectric.buildActivity(WebBannerActivity.class, new Intent().putExtra("info_url", ApiConfig.mobileBaseUrl + "web/rule")).setup().get();
        js(page, "gcwupload");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestUtil.registerAndLogin("13700110042", "网页乙");
        js(page, "pwupload");
        assertEquals(CreateDanceTeamActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestUtil.call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "网页舞队", "", ""));
        page = fromMyTab(R.id.tv_my_order);
        js(page, "tgupload", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.content + 3).performClick();
        Intent drafts = shadowOf(page).getNextStartedActivity();
        assertEquals(DraftVideoActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals(2, drafts.getIntExtra("video_res", 0));

        // Record: a clip shot with the camera opens the release screen with its path
        js(page, "tgupload", "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.content + 1).performClick();
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/shot.mp4"))));
        Intent release = shadowOf(page).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/shot.mp4", release.getStringExtra("path"));
        assertEquals(2, release.getIntExtra("video_res", 0));
    }

    /** A page's QR scan opens the scanner and hands the result back to the page's qRCodeResult as a quoted string. */
    @Test
    public void scanForPage() throws Exception {
        WebBannerActivity page = Robolectric.buildActivity(WebBannerActivity.class, new Intent().putExtra("info_url", ApiConfig.mobileBaseUrl + "web/rule")).setup().get();
        js(page, "scanQRCode");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "a\"b')"));
        assertEquals("javascript:qRCodeResult(\"a\\\"b')\")", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Opens the My tab (with its user info loaded), taps an entry and opens the web page it starts. */
    private static WebBannerActivity fromMyTab(int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(3);
        waitFor(() -> main.findViewById(entry) != null && UserPrefs.getInstance().getUserInfo().getMyEnter().length() > 0);
        TestUtil.settle();
        main.findViewById(entry).performClick();
        return Robolectric.buildActivity(WebBannerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Calls a method of the page's "gcwactivity" JS bridge as the page's script does: on the WebView's JavaBridge thread. */
    static void js(WebBannerActivity page, String name, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("gcwactivity");
        Method method = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                method = m;
            }
        }
        method.setAccessible(true);
        final Method call = method;
        final Throwable[] error = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, args);
            } catch (Throwable t) {
                error[0] = t;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        TestUtil.settle();
    }
}
