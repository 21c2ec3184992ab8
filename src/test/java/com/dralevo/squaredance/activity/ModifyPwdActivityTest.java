/*
 * Covers both password paths that start from the settings screen. The change path submits three
 * attempts on one screen and checks the toast each one shows. The reset path waits for the
 * backend's SMS code, delivers it through a fake SMS inbox, sends the verify screen's result back
 * to the select screen and sets a new password. Each test then proves the new password with an API
 * login and logs out itself, because the class has no @After.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** The select screen that settings' 修改登录密码 opens (login password, type 1). */
    private static ModifyPwdSelectActivity fromSettings() {
        AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        settings.findViewById(R.id.tv_modify_pwd).performClick();
        Intent select = shadowOf(settings).getNextStartedActivity();
        // The type extra is checked before the select screen is built, so a change in what
        // settings passes fails here first.
        assertEquals(1, select.getIntExtra("type", 0));
        return Robolectric.buildActivity(ModifyPwdSelectActivity.class, select).setup().get();
    }

    /** Change the login password (settings, then 修改): a mismatch and a wrong old password are refused, then the new one logs in. */
    @Test
    public void changeLoginPassword() throws Exception {
        TestUtil.registerAndLogin("13700050009", "改密丁");
        ModifyPwdSelectActivity select = fromSettings();
        select.findViewById(R.id.tv_modify_pwd).performClick();
        // The select screen starts the change screen for a result, so its intent is taken from
        // getNextStartedActivityForResult.
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        submit(screen, "secret1", "newpass9", "newpass8");
        // A mismatch between the two new-password fields is caught without a server call, so its
        // toast is checked at once. The wrong-old-password case below needs the server, so it
        // waits.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret2", "newpass9", "newpass9");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // secret1 is the password the accounts registered by registerAndLogin log in with, as
        // MyEarningActivityTest also assumes.
        submit(screen, "secret1", "newpass9", "newpass9");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Logging in through the API with the new password shows the server stored the change, not
        // only that the screen reported it.
        MapEntity login = (MapEntity) call(cb -> ApiManager.getInstance().getPrimaryProvider().loginByPhone(cb, "13700050009", "newpass9", "1"));
        assertTrue(login.isSuccess());
        MyApplication.getInstance().logout();
    }

    /** Settings, then 重置: 忘记密码 sends an SMS code, the code is read from the arriving SMS and verified, and the new login password then logs in. */
    @Test
    public void resetForgottenPassword() throws Exception {
        TestUtil.registerAndLogin("13700150041", "忘密戊");
        // An empty cursor with date and body columns is registered as the phone's SMS rows. A row
        // is added only once the backend has issued the code.
        MatrixCursor inbox = new MatrixCursor(new String[]{"date", "body"});
        TestUtil.phoneRows("sms", inbox);
        ModifyPwdSelectActivity select = fromSettings();
        select.findViewById(R.id.tv_reset_pwd).performClick();
        Intent verify = shadowOf(select).getNextStartedActivityForResult().intent;
        VerifyMobileActivity sms = Robolectric.buildActivity(VerifyMobileActivity.class, verify).setup().get();
        // The code is sent asynchronously, so the test waits until the backend has recorded one
        // for this number.
        waitFor(() -> BackendServer.lastSmsCode("13700150041") != null);
        String code = BackendServer.lastSmsCode("13700150041");
        // The body wraps the code in surrounding text, so the screen has to pick the code out. The
        // row's date is the current time.
        inbox.addRow(new Object[]{String.valueOf(System.currentTimeMillis()), "验证码" + code + "，5分钟内有效"});
        // Observers of the inbox URI are notified so the screen can reread the rows. The code
        // field is then awaited rather than set by the test.
        sms.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        EditText codeInput = sms.findViewById(R.id.et_checkcode);
        waitFor(() -> code.equals(codeInput.getText().toString()));
        sms.findViewById(R.id.btn_submit).performClick();
        waitFor(sms::isFinishing);

        // Robolectric does not pass results between activities that were built separately, so the
        // verify screen's result code and intent are delivered to the select screen by hand. The
        // reset screen is whatever the select screen then starts.
        shadowOf(select).receiveResult(verify, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.et_pwd_new)).setText("again77");
        ((EditText) reset.findViewById(R.id.et_pwd_sure)).setText("again77");
        reset.findViewById(R.id.btn_submit).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        MapEntity login = (MapEntity) call(cb -> ApiManager.getInstance().getPrimaryProvider().loginByPhone(cb, "13700150041", "again77", "1"));
        assertTrue(login.isSuccess());
        MyApplication.getInstance().logout();
    }

    /**
     * Fills the three fields and presses submit, then returns without waiting. Callers decide
     * whether the toast can be read at once or must be awaited.
     */
    private static void submit(ModifyPwdActivity screen, String old, String neu, String again) {
        ((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_pwd_new)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_pwd_sure)).setText(again);
        screen.findViewById(R.id.btn_submit).performClick();
    }
}
