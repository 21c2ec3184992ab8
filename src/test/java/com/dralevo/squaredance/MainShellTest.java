package com.dralevo.squaredance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.activity.AppSetActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.login_register.GuideAcitivity;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and main shell: splash, tabs, daily task popups, bind-phone prompt, highlight tour,
 * shake menu and leaving with back twice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private final UserPrefs prefs = UserPrefs.getInstance();

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    private static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Waits for the screen that `from` starts and checks it is `type`. */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view with this id in the latest shown dialog that has one. */
    private static <T extends View> T inDialog(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** The first start counts down to the guide and registers the device; the guide leads to the main screen, Home shown; the next start goes straight to the main screen. */
    @Test
    public void splashGuideThenMain() throws Exception {
        prefs.setEnterGuide(false);
        prefs.setRegisterDevice(false);
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        GuideAcitivity guide = Robolectric.buildActivity(GuideAcitivity.class, started(splash, GuideAcitivity.class)).setup().get();
        waitFor(prefs::isRegisterDevice);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
        View enter = guide.findViewById(R.id.btn_guide);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(TestUtil.homeShownLoggedOut(Robolectric.buildActivity(MainActivity.class, started(guide, MainActivity.class)).setup().get()));
        started(launch(), MainActivity.class);
    }

    /** Logged out the tab bar is hidden, Home shown, and tab 2 opens the login screen; logged in it shows, the message tab with the SQLite unread total (with the news notices'). */
    @Test
    public void tabsAndBadges() throws Exception {
        MainActivity out = main();
        assertTrue(TestUtil.homeShownLoggedOut(out));
        out.tabHost.setCurrentTab(2);
        Intent login = shadowOf(out).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("current_index", -1));

        registerAndLogin("13700040002", "标签舞友");
        MainMessageList row = new MainMessageList();
        row.from_type = "s2";
        row.msg_count = 3;
        int[] saved = {-1};
        MessageListDao.saveOrUpdate(row, r -> saved[0] = r);
        waitFor(() -> saved[0] == 1);
        MainActivity in = main();
        assertEquals(View.VISIBLE, in.tabHost.getVisibility());
        assertTrue(in.tabHost.getTabWidget().isShown() && in.findViewById(R.id.ll_search_bar).isShown());
        Field badge = in.messageTip.getClass().getDeclaredField("badgeCount");
        badge.setAccessible(true);
        int[] news = {0};
        waitFor(() -> {
            MessageListDao.getMsgCount("FROM_TYPE_NEWS", c -> news[0] = c);
            return news[0] > 0 && badge.getInt(in.messageTip) == 3 + news[0];
        });
    }

    /** A new user's main screen pops today's sign-in (3043 → 3038) and the register reward (3041) from the task list. */
    @Test
    public void dailyTaskPopups() throws Exception {
        prefs.setToggleSign(false);
        registerAndLogin("13700040003", "签到舞友");
        main();
        waitFor(() -> inDialog(R.id.att_ll) != null && inDialog(R.id.invite_title_text) != null);
        assertEquals(7, ((LinearLayout) inDialog(R.id.att_ll)).getChildCount());
        assertEquals("注册送金币", ((TextView) inDialog(R.id.invite_title_text)).getText().toString());
    }

    /** After a first login with a QQ/WeChat account (no phone) the main screen asks to bind one; 绑定手机 opens the phone input in bind mode. */
    @Test
    public void firstLoginBindPhone() throws Exception {
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        MapEntity login = (MapEntity) call(cb -> account.thirdPartyLogin(cb, "open-s4", "union-s4", "token-s4", null, "", "微信舞友", "2", "dev-s4"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        prefs.setFirstLogin(true);
        prefs.setShowDialog(false);
        MainActivity main = main();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("绑定手机", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, started(main, InputPhoneNoActivity.class).getIntExtra("type", 0));
    }

    /** The Home tab, then the first visit to My, show a highlight tour (tab bar hidden, guide stored); 知道了 steps through both tips and removes it. */
    @Test
    public void highlightToursOnHomeAndMy() throws Exception {
        prefs.setGuide5(false);
        prefs.setGuide6(false);
        registerAndLogin("13700040005", "引导舞友");
        MainActivity main = main();
        tour(main, prefs::isGuide6);
        main.tabHost.setCurrentTab(3);
        tour(main, prefs::isGuide5);
    }

    /** Waits for the tour (stored, tab bar hidden) and clicks 知道了 on each of its two tips until it is gone. */
    private static void tour(MainActivity main, Callable<Boolean> stored) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return stored.call() && main.tabLayout.getVisibility() == View.GONE && known(main) != null;
        });
        known(main).performClick();
        known(main).performClick();
        assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
        assertNull(known(main));
    }

    /** The shown tip's 知道了 button. */
    private static View known(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(android.R.id.content).findViewsWithText(found, main.getString(R.string.guide_known), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** With shake feedback switched on in settings, a shake opens the report menu; 关闭摇一摇反馈 switches it off again. */
    @Test
    public void shakeMenuTurnsOff() throws Exception {
        prefs.setToggleButton(false);
        ActivityController<AppSetActivity> settings = Robolectric.buildActivity(AppSetActivity.class).setup();
        ShadowSensorManager shadowSensors = shadowOf(settings.get().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        CheckBox shake = settings.get().findViewById(R.id.cb_shake);
        shake.performClick();
        settings.pause().resume();
        for (float x : new float[]{0, 100}) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
            Thread.sleep(100);
        }
        ListView menu = inDialog(R.id.listview_dialog_menu);
        shadowOf(menu).performItemClick(1);
        assertFalse(prefs.isToggleButton());
        assertFalse(shake.isChecked());
    }

    /** Back on the main screen first warns, a second back within 2 s closes the screens. */
    @Test
    public void doubleBackLeaves() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
