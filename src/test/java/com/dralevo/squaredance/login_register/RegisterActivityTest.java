/*
 * Drives the older phone registration end to end against a local backend that is started once for
 * the class. The register screen asks for an SMS code, and the test reads that code back from the
 * backend. Each later screen is built from the intent its predecessor started: next waits for that
 * intent, checks its target class and sets the activity up with it. After the profile screen
 * registers, the test checks the stored login state, then logs in through the account API with the
 * same phone and password and compares that user id with the one Home received.
 */
package com.dralevo.squaredance.login_register;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.login_register.new_version_login.PhoneNoInforSetting_Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void start() {
        // Screens send requests as soon as they act, so the backend has to be running before any
        // test builds one.
        TestUtil.startBackend();
    }

    @After
    public void clean() {
        // Logging out after each test keeps one test's stored login from carrying into the next.
        MyApplication.getInstance().logout();
    }

    /** The older register screen: SMS code, then the password screen, then the profile screen registers and logs in. */
    @Test
    public void registerByPhone() throws Exception {
        String phone = "13700140001";
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.etPhoneCode)).setText(phone);
        reg.findViewById(R.id.btn_getCheckCode).performClick();
        // The code request finishes asynchronously, so the test polls until the backend has
        // recorded a code for this number before typing it in.
        waitFor(() -> BackendServer.lastSmsCode(phone) != null);
        ((EditText) reg.findViewById(R.id.etCheckCode)).setText(BackendServer.lastSmsCode(phone));
        reg.findViewById(R.id.btn_nextLogin).performClick();
        Activity pwd = next(reg, SetPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.et_newPwd)).setText("secret9");
        pwd.findViewById(R.id.btn_Login).performClick();
        Activity info = next(pwd, PhoneNoInforSetting_Activity.class);
        ((EditText) info.findViewById(R.id.et_nickname)).setText("老注册");
        info.findViewById(R.id.rl_address).performClick();
        // The address row opens its picker as a popup window; the test waits for the popup and
        // then confirms the picker's current choice with its sure button.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure_address).performClick();
        info.findViewById(R.id.btnRegister_finish).performClick();
        Intent[] main = new Intent[1];
        // A one-element array lets the lambda hand the started intent out, because a lambda may
        // capture only effectively final locals.
        waitFor(() -> (main[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(UserPrefs.getInstance().isLoginState());
        AccountApi api = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        // A fresh login with the password typed on the second screen shows that the registration
        // stored it.
        MapEntity login = (MapEntity) call(cb -> api.loginByPhone(cb, phone, "secret9", "1"));
        assertTrue(login.msg, login.isSuccess());
        assertEquals(main[0].getStringExtra("user_id"), login.res_data.get("user_id"));
    }

    /**
     * Builds the next screen with the started intent itself, so any extras the previous screen put
     * on it reach the new activity.
     */
    private static Activity next(Activity a, Class<? extends Activity> c) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(c.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }
}
