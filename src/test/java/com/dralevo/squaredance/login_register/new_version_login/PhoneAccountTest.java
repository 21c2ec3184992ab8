/*
 * Exercises the newer phone account flows against a local backend started once for the class:
 * password login, binding a phone to a third-party account, three-step registration, password
 * reset and area selection. Each test builds its first screen with the extras its real caller
 * sends (type 2 for login and binding, type 3 plus the phone for reset) and fills fields with
 * type. next follows the app from screen to screen, and smsCode reads each SMS code back from the
 * backend. Results are confirmed through the account API with api and me. clean clears the fixed
 * location and logs out, so tests share no state.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void clean() {
        // A fixed location left set by one test would otherwise feed every later screen that asks
        // for a location.
        LocationClient.setTestLocation(null);
        MyApplication.getInstance().logout();
    }

    /** Phone + password login (from the login screen): a wrong password is refused; the right one logs in, stores the located area and opens Home. */
    @Test
    public void phoneLogin() throws Exception {
        // Registering first creates the account. From the steps below, secret9 is refused and
        // secret1 logs in. The logout makes the login screen start signed out.
        TestUtil.registerAndLogin("13700050001", "登录甲");
        MyApplication.getInstance().logout();
        BDLocation fix = new BDLocation();
        fix.setLongitude(113.93);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        LocationClient.setTestLocation(fix);
        Activity login = Robolectric.buildActivity(LoginPhoneNoActivity.class, new Intent().putExtra("type", 2)).setup().get();
        // The screen requests a location when it starts; waiting until the app's longitude equals
        // the fix means the area is known before the login runs.
        waitFor(() -> MyApplication.getInstance().longitude == 113.93);
        TestUtil.settle();
        type(login, R.id.etPhoneCode, "13700050001");
        type(login, R.id.etPassword, "secret9");
        login.findViewById(R.id.btnLogin).performClick();
        TextView tip = login.findViewById(R.id.tvtest);
        // The refusal shows as text in tvtest; polling on that text ensures the first request has
        // come back before the password field is retyped.
        waitFor(() -> "密码错误".contentEquals(tip.getText()));
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(next(login) instanceof MainActivity);
        UserInfoListEntity.UserInfo me = me();
        assertEquals("13700050001", me.phone_number);
        // The fix's province, city and district are stored on the account; concatenated with no
        // separator they read 广东省深圳市南山区.
        assertEquals("广东省深圳市南山区", me.province_name + me.city_name + me.district_name);
    }

    /** A WeChat account binds a new phone with the SMS code; the account then carries the phone and the area step follows. */
    @Test
    public void bindPhone() throws Exception {
        // Creates the third-party account directly through the API and stores its login and ids,
        // so the input screen starts as that signed-in account.
        MapEntity wx = (MapEntity) call(cb -> api().thirdPartyLogin(cb, "wx-50002", "wxu-50002", "tk", null, "", "微信舞友", "2", "dev-50002"));
        MyApplication.getInstance().saveLoginInfo(wx.res_data);
        UserPrefs.getInstance().setOpenId("wx-50002");
        UserPrefs.getInstance().setUnionId("wxu-50002");
        Activity input = Robolectric.buildActivity(InputPhoneNoActivity.class, new Intent().putExtra("type", 2)).setup().get();
        type(input, R.id.etPhoneCode, "13700050002");
        input.findViewById(R.id.btnLogin_next).performClick();
        // The chain runs from the input screen to the verification screen, which is filled with
        // the SMS code; after that code is typed, the screen must start the area screen.
        assertTrue(next(smsCode(next(input), "13700050002")) instanceof UserAreaActivity);
        UserInfoListEntity.UserInfo me = me();
        // An unchanged user id shows the phone was bound to the existing account rather than to a
        // newly created one.
        assertEquals(wx.res_data.get("user_id"), me.user_id);
        assertEquals("13700050002", me.phone_number);
    }

    /** Register in three steps (phone and password, SMS code, nickname, avatar and area); the avatar is uploaded and the user is logged in. */
    @Test
    public void register() throws Exception {
        Activity first = Robolectric.buildActivity(PhoneNoRegisterActivity.class).setup().get();
        type(first, R.id.etPhoneCode, "13700050003");
        type(first, R.id.etPassword, "secret3");
        first.findViewById(R.id.btnRegister_next).performClick();
        Activity verify = next(first);
        // back from reading the SMS, a new code can be asked for
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(verify);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(verify);
        assertTrue(verify.findViewById(R.id.btn_getCheckCode).isEnabled());
        Activity info = next(smsCode(verify, "13700050003"));
        // Tapping the head image starts a picker. The test writes a 4x4 PNG and sends its path
        // back as the picker's result under select_result.
        info.findViewById(R.id.iv_head).performClick();
        File png = new File(info.getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png.getPath())));
        // receiveResult delivers RESULT_OK and the picked path as the answer to the intent the
        // screen has just started.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, picked);
        type(info, R.id.et_nickname, "新舞友");
        pickArea(info);
        info.findViewById(R.id.btnRegister_finish).performClick();
        waitFor(info::isFinishing);
        // Every dialog shown during the finish must be closed by the time the screen finishes, so
        // none stays on top of Home.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        Activity main = next(info);
        assertTrue(main instanceof MainActivity);
        // Home receives the logged-in user's id as its user_id extra.
        assertEquals(UserPrefs.getInstance().getUserInfo().getUserId(), main.getIntent().getStringExtra("user_id"));
        UserInfoListEntity.UserInfo me = me();
        assertEquals("新舞友", me.nick_name);
        assertEquals("深圳市", me.city_name);
        // The avatar address is the backend's files/ URL followed by a storage key: for baseUrl +
        // "files/abc", cutting the prefix leaves "abc", and the bytes stored under that key must
        // equal the PNG written above.
        String key = me.avatar_address.substring((BackendServer.baseUrl() + "files/").length());
        assertArrayEquals(Files.readAllBytes(png.toPath()), BackendServer.uploadedFile(key));
        // The password chosen on the first screen must log in, which shows registration stored it.
        assertTrue(((MapEntity) call(cb -> api().loginByPhone(cb, "13700050003", "secret3", "1"))).isSuccess());
    }

    /** A forgotten password is reset with the SMS code (from the login screen's "forgot"); the new password logs in. */
    @Test
    public void resetPassword() throws Exception {
        TestUtil.registerAndLogin("13700050004", "忘记乙");
        MyApplication.getInstance().logout();
        // Type 3 with phoneCode is what the login screen's forgot link sends, so the number is
        // already in place and the test only taps next.
        Intent forgot = new Intent().putExtra("type", 3).putExtra("phoneCode", "13700050004");
        Activity input = Robolectric.buildActivity(InputPhoneNoActivity.class, forgot).setup().get();
        input.findViewById(R.id.btnLogin_next).performClick();
        Activity pwd = next(smsCode(next(input), "13700050004"));
        type(pwd, R.id.et_newPwd, "newpass4");
        pwd.findViewById(R.id.btn_Login).performClick();
        // A successful reset leads back to the login screen.
        assertTrue(next(pwd) instanceof LoginPhoneNoActivity);
        assertTrue(((MapEntity) call(cb -> api().loginByPhone(cb, "13700050004", "newpass4", "1"))).isSuccess());
        // The old password now gets the same refusal text as any wrong one.
        assertEquals("密码错误", ((MapEntity) call(cb -> api().loginByPhone(cb, "13700050004", "secret1", "1"))).msg);
    }

    /** A user without an area picks province, city and district; it is saved and Home opens. */
    @Test
    public void setArea() throws Exception {
        TestUtil.registerAndLogin("13700050005", "地区丙");
        Activity area = Robolectric.buildActivity(UserAreaActivity.class).setup().get();
        area.findViewById(R.id.btn_finish).performClick();
        // Finishing with no area chosen must show the infor_erea_empty text in tvtest.
        assertEquals(area.getString(R.string.infor_erea_empty), ((TextView) area.findViewById(R.id.tvtest)).getText().toString());
        pickArea(area);
        area.findViewById(R.id.btn_finish).performClick();
        assertTrue(next(area) instanceof MainActivity);
        UserInfoListEntity.UserInfo me = me();
        assertEquals("广东省深圳市南山区", me.province_name + me.city_name + me.district_name);
    }

    /**
     * setText runs the field's text watchers just as typing would, so screens that react to input
     * see the change.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the SMS code the backend sent to this phone into the verification screen. */
    private static Activity smsCode(Activity verify, String phone) throws Exception {
        // The backend keeps the last code sent to each number; polling waits for the asynchronous
        // send before the code is read.
        waitFor(() -> BackendServer.lastSmsCode(phone) != null);
        type(verify, R.id.etCheckCode, BackendServer.lastSmsCode(phone));
        return verify;
    }

    /** Opens the area picker from the screen's area row and confirms the wheels' choice. */
    private static void pickArea(Activity a) throws Exception {
        a.findViewById(R.id.rl_address).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure_address).performClick();
        // The picker's confirmed choice appears in tv_address, with two spaces between province,
        // city and district.
        assertEquals("广东省  深圳市  南山区", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
    }

    /** Opens the screen that a started, pausing a first as Android does; a code screen left running would tick its countdown into the next test. */
    private static Activity next(Activity a) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        // Reading the class from the intent's component lets one helper follow any screen;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }

    private static AccountApi api() {
        return (AccountApi) ApiManager.getInstance().getPrimaryProvider();
    }

    private static UserInfoListEntity.UserInfo me() throws Exception {
        // The user-info reply carries a list of users; the signed-in user is taken as its first
        // entry.
        return ((UserInfoListEntity) call(cb -> api().requestUserInfo(cb))).res_data.user_ids.get(0);
    }
}
