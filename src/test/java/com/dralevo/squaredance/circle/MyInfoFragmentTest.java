/*
 * Robolectric tests that drive the My tab of MainActivity against a backend started once per
 * class, using TestUtil helpers to register users, call the server and poll. Each test sets up
 * server data, then builds MainActivity through myTab. It then reads TextViews or checks the
 * intents that clicks started. Two pieces of global state are shared: the login session in
 * MyApplication and the JVM default time zone, which clockAt replaces. The @After method restores
 * both, so the tests can run in any order.
 */
package com.dralevo.squaredance.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.AppSetActivity;
import com.dralevo.squaredance.activity.WebActivity;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.db.VideoWatchDao;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.settle;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {
    /**
     * Captured when the class is initialised, before any test has called clockAt, so it holds the
     * real zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        // Undoes clockAt; a replaced default zone would otherwise shift the clock seen by every
        // later test in the same JVM.
        TimeZone.setDefault(ZONE);
        MyApplication.getInstance().logout();
    }

    /**
     * Sets up MainActivity, switches to tab index 3 (the My tab) and polls until its layout is
     * present, so callers can look up its views at once.
     */
    private static MainActivity myTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(3);
        waitFor(() -> main.findViewById(R.id.tv_fans_number) != null);
        return main;
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Local time as at this moment of a week (ms, UTC, any week), so the fragment's clock checks see it. */
    private static void clockAt(long weekTime) {
        // The offset is (weekTime − now) mod one week (604800000 ms), so now + offset equals
        // weekTime plus whole weeks: the local weekday and hour match weekTime. floorMod keeps the
        // offset in [0, 604800000), which fits in an int. For example, if weekTime is 1 s behind
        // now, the offset is 604799000.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(weekTime - System.currentTimeMillis(), 604800000L), "T"));
    }

    /** The My tab shows the logged-in user's gold, follow and fan counts from the server and the watch-history count; settings, FAQ and fans open their screens. */
    @Test
    public void myProfile() throws Exception {
        // The primary provider is cast to AccountApi only to reach loginByPhone.
        AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        String me = registerAndLogin("13700070005", "我的舞者");
        // Registering the second user leaves that user logged in, so the next call is made as the
        // fan.
        String fan = registerAndLogin("13700070006", "粉丝乙");
        // The fan follows me, which gives me one fan.
        call(cb -> ApiManager.getInstance().getKApi().addAttention(cb, me));
        // Logs back in as me with the same phone and password, so the following calls and the
        // screen use my session.
        MyApplication.getInstance().saveLoginInfo(((MapEntity) call(cb -> account.loginByPhone(cb, "13700070005", "secret1", "1"))).res_data);
        call(cb -> ApiManager.getInstance().getKApi().addAttention(cb, fan));
        // The gold total returned here is the value the tab must show.
        String gold = ((MapEntity) call(cb -> ApiManager.getInstance().getTaskApi().receiveReward(cb, me, 1))).res_data.get("gold_count");
        VideoWatch watch = new VideoWatch();
        watch.video_url = "a.mp4";
        // A one-element array lets the lambda set a flag, since the local it captures must be
        // effectively final.
        boolean[] saved = new boolean[1];
        new VideoWatchDao().save(watch, ok -> saved[0] = true);
        waitFor(() -> saved[0]);

        MainActivity main = myTab();
        // Server counts arrive asynchronously, so the test waits on the fan count before reading
        // the other fields.
        waitFor(() -> "1".equals(text(main, R.id.tv_fans_number)));
        assertEquals("我的舞者", text(main, R.id.tv_new_nick));
        assertEquals("1", text(main, R.id.tv_attention_number));
        assertEquals(gold, text(main, R.id.tv_mygold));
        // The hint shows the number of local watch records, which is 1 after the single save
        // above.
        assertEquals("1", text(main, R.id.tv_watch_history_hint));

        main.findViewById(R.id.btnTitleRight).performClick();
        // Setting up the settings screen from the started intent checks that it opens without
        // error.
        Robolectric.buildActivity(AppSetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        main.findViewById(R.id.rl_normal_question).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        // The FAQ is a WebActivity whose data URL is built from ApiConfig.mobileBaseUrl.
        assertEquals(ApiConfig.mobileBaseUrl + "web/qlist", faq.getDataString());
        Robolectric.buildActivity(WebActivity.class, faq).setup();
        main.findViewById(R.id.ll_fans_number).performClick();
        Intent fans = shadowOf(main).getNextStartedActivity();
        assertEquals(ZBAttentionPersonActivity.class.getName(), fans.getComponent().getClassName());
        // The fans screen receives the viewed user's id as the user_id extra.
        assertEquals(me, fans.getStringExtra("user_id"));
    }

    /** In work hours the service button dials the number the server gives (2041); out of hours it offers the feedback page. */
    @Test
    public void serviceOrFeedback() throws Exception {
        registerAndLogin("13700070007", "客服用户");
        // The expected dial number comes from the same server call the screen uses.
        String phone = ((MapEntity) call(cb -> ApiManager.getInstance().getPrimaryProvider().requestServicePhoneList(cb))).res_data.get("phone_numbers");
        MainActivity main = myTab();
        // 1577872800000 ms is a Wednesday at 10:00 UTC, which falls in work hours.
        clockAt(1577872800000L); // 周三 10:00
        // The whole sequence is retried until a call intent for the server's number appears,
        // because the number and the dialog contents load asynchronously. Each round opens the
        // dialog again.
        waitFor(() -> {
            main.findViewById(R.id.iv_close).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.content + 2).performClick();
            Intent dial = shadowOf(main).getNextStartedActivity();
            return dial != null && ("tel:" + phone).equals(dial.getDataString()) && Intent.ACTION_CALL.equals(dial.getAction());
        });
        // 1578218400000 ms is a Sunday at 10:00 UTC, which is out of hours, so a confirm dialog is
        // shown instead.
        clockAt(1578218400000L); // 周日 10:00
        main.findViewById(R.id.iv_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued work run so the feedback page's intent has been started before it is read.
        settle();
        assertEquals(ApiConfig.mobileBaseUrl + "web/opinion", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
