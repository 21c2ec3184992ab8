/*
 * Checks that the agreement screen shows the right title and page both when opened bare and when
 * given url and title extras. page fetches, over HTTP, the URL the web view last loaded and
 * returns the whole body, so the local backend started once for the class must serve both pages.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.webkit.WebView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.ApiConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** The agreement link (no extras) and the privacy link (url + title, as the login screen sends) open their pages. */
    @Test
    public void agreementAndPrivacyPages() throws Exception {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertEquals("用户协议", agreement.toolBar.getBtnTitleCenter().getText().toString());
        assertTrue(page(agreement).contains("<h1>用户协议</h1>"));

        // These extras match what the login screen sends for the privacy link; with no extras, as
        // the first half shows, the screen loads the agreement page.
        Intent privacy = new Intent().putExtra("url", ApiConfig.mobileBaseUrl + "web/xieyi2").putExtra("title", "隐私权政策");
        UserAgreementActivity policy = Robolectric.buildActivity(UserAgreementActivity.class, privacy).setup().get();
        assertEquals("隐私权政策", policy.toolBar.getBtnTitleCenter().getText().toString());
        assertTrue(page(policy).contains("<h1>隐私权政策</h1>"));
        policy.findViewById(R.id.btn_cancel).performClick();
        // isFinishing reports that finish() was called, without the activity having to be
        // destroyed first.
        assertTrue(policy.isFinishing());
    }

    /** The page the screen's web view loaded, fetched from the backend replacement. */
    private static String page(UserAgreementActivity activity) throws Exception {
        // The shadow records the URL passed to the web view; the test fetches it itself rather
        // than rendering it.
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
