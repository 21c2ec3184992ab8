/*
 * Each test drives the gold-coin screen against a backend started once for the class, under its
 * own fresh phone number, and logs out afterwards. open() builds the screen and returns once the
 * usable balance is filled, so assertions see loaded data; text() reads a TextView's string.
 * dailySignIn taps the sign-in dialog the screen shows on opening and then checks that the gold is
 * paid only once. inviteReward registers a second account with the first user's invite code before
 * opening the screen, and giftMall decrypts the mall URL's path segments back to the token and
 * user id.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.util.CryptoUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyJinBiActivityTest {

    /**
     * Runs once for the class, so every test shares one backend and needs its own phone number.
     */
    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /**
     * Clears the login so the next test's registerAndLogin starts from a logged-out app.
     */
    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** My gold (opened as the My tab opens it) offers today's sign-in; taking it shows the gold in the balance and the details. */
    @Test
    public void dailySignIn() throws Exception {
        TestUtil.registerAndLogin("13700110001", "金币甲");
        MyJinBiActivity gold = open();
        // Kept in a variable so the same dialog can be tapped a second time further down.
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.att_image).performClick();
        waitFor(() -> "恭喜您获得5金币".equals(ShadowToast.getTextOfLatestToast()));
        // A new account starts with nothing, so a balance of 5 shows that the sign-in reward alone
        // was credited.
        waitFor(() -> "5".equals(text(gold, R.id.tv_usable_money)));
        assertEquals("已使用:0", text(gold, R.id.tv_used_money));
        ListView details = gold.findViewById(R.id.lv);
        // After sign-in the details list holds two entries, and the one at position 1 carries the
        // sign-in description.
        waitFor(() -> details.getAdapter().getCount() == 2);
        assertEquals("签到", ((GoldDetailEntity.GoldDetailItem) details.getAdapter().getItem(1)).gold_descrip);
        assertEquals("已签到", text(gold, R.id.btnTitleRight));

        // a second tap the same day is refused by the server: the gold is paid once
        sign.findViewById(R.id.att_image).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // Forgets the dialogs seen so far; without this the earlier sign-in dialog would still be
        // the latest and the null check below could not pass.
        ShadowDialog.reset();
        MyJinBiActivity again = open();
        waitFor(() -> "5".equals(text(again, R.id.tv_usable_money)));
        // Lets anything the reopened screen posts run, so a sign-in dialog would show up before
        // the check that none appeared.
        TestUtil.settle();
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    /** A friend registered with my invite code: the title button offers the invite reward (3041) and pays it. */
    @Test
    public void inviteReward() throws Exception {
        String uid = TestUtil.registerAndLogin("13700110002", "金币乙");
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        // Asks the backend to send a code to the friend's number; lastSmsCode reads it back so the
        // registration below is accepted.
        TestUtil.call(cb -> account.getCheckCode(cb, "13700110003", "1"));
        String code = BackendServer.lastSmsCode("13700110003");
        // The invite code is "I" followed by the inviter's user id, so a uid of 17 gives "I17".
        TestUtil.call(cb -> account.register(cb, code, "13700110003", "secret1", "dev-b", "金币丙", "I" + uid, null, "", "", ""));
        MyJinBiActivity gold = open();
        // Closes the sign-in dialog so the next latest dialog can only be the invite one.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(gold.findViewById(R.id.btnTitleRight).isEnabled());
        gold.findViewById(R.id.btnTitleRight).performClick();
        // The invite dialog opens after the click is handled, so the test waits until the latest
        // dialog has the invite title view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.invite_title_text) != null);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("邀请好友", ((TextView) invite.findViewById(R.id.invite_title_text)).getText().toString());
        invite.findViewById(R.id.invite_icon_image).performClick();
        waitFor(() -> "恭喜您获得30金币".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "30".equals(text(gold, R.id.tv_usable_money)));
        // A fresh screen shows the title button disabled once the reward has been taken.
        assertFalse(open().findViewById(R.id.btnTitleRight).isEnabled());
    }

    /** The sign-in's gift mall link opens the mall page with my encrypted token and user id in its path. */
    @Test
    public void giftMall() throws Exception {
        String uid = TestUtil.registerAndLogin("13700110004", "金币丁");
        MyJinBiActivity gold = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.att_convertible).performClick();
        GiftWebViewActivity mall = Robolectric.buildActivity(GiftWebViewActivity.class, shadowOf(gold).getNextStartedActivity()).setup().get();
        assertEquals("礼品商城", ((TextView) mall.findViewById(R.id.btnTitleCenter)).getText().toString());
        String url = shadowOf((WebView) mall.findViewById(R.id.web_view_gift)).getLastLoadedUrl();
        // Strips the mall prefix and splits the rest on '/', giving the URL-encoded token cipher
        // in path[0] and the user id cipher in path[1]; each is decoded, then decrypted.
        String[] path = url.substring((ApiConfig.mobileBaseUrl + "web/gift/").length()).split("/");
        assertEquals(UserPrefs.getInstance().getToken(), CryptoUtil.getInstance().decrypt(Uri.decode(path[0])));
        assertEquals(uid, CryptoUtil.getInstance().decrypt(Uri.decode(path[1])));
    }

    /**
     * A non-empty balance shows that the user's gold data has arrived; settle then lets the dialog
     * that opens with it be posted.
     */
    private static MyJinBiActivity open() throws Exception {
        MyJinBiActivity gold = Robolectric.buildActivity(MyJinBiActivity.class).setup().get();
        waitFor(() -> text(gold, R.id.tv_usable_money).length() > 0);
        TestUtil.settle();
        return gold;
    }

    private static String text(MyJinBiActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
