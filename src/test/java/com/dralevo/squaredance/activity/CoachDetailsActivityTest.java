/*
 * Tests the coach detail screen against a backend that is started once for the class, and logs out
 * after each test. The `open` helper builds the activity from a `CoachDetailParams` extra. It then
 * blocks until the asynchronous detail load has filled in the nickname, so the other fields can be
 * read straight away. The test follows the coach once, then opens a second, fresh activity. That
 * second screen must show the fan count raised by one and the follow button hidden, which shows
 * the follow reached the server and not just the first screen's views.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.params.CoachDetailParams;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoachDetailsActivityTest {

    @BeforeClass
    public static void start() {
        // Static and run once, so every test in the class talks to the same backend instance.
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        // Clears the login after each test so one test's user never carries into the next.
        MyApplication.getInstance().logout();
    }

    /** A coach's page (as the coach list opens it) shows the coach and the special course; following makes me a fan and hides the button. */
    @Test
    public void followCoach() throws Exception {
        TestUtil.registerAndLogin("13700110021", "粉丝甲");
        CoachDetailsActivity page = open();
        // Baseline read before following; a count of 5 here must read "6" on the second open.
        // `parseInt` throws if the field is not a plain integer.
        int fans = Integer.parseInt(text(page, R.id.tv_fans_number));
        assertEquals("北京市朝阳区", text(page, R.id.tv_location));
        LinearLayout classes = page.findViewById(R.id.ll_class);
        // Course rows are added to the layout asynchronously, so the test waits for exactly one
        // child before reading its name and price.
        waitFor(() -> classes.getChildCount() == 1);
        assertEquals("零基础广场舞", ((TextView) classes.getChildAt(0).findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("99.00", ((TextView) classes.getChildAt(0).findViewById(R.id.tv_class_price)).getText().toString());
        View follow = page.findViewById(R.id.ivTitleRight);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, follow.getVisibility());

        // A new activity loads everything from the backend again, so these checks see stored
        // state, not the views changed by the click.
        CoachDetailsActivity again = open();
        assertEquals(String.valueOf(fans + 1), text(again, R.id.tv_fans_number));
        assertEquals(View.GONE, again.findViewById(R.id.ivTitleRight).getVisibility());
    }

    private static CoachDetailsActivity open() throws Exception {
        // The same coach id is used by the course list test; the empty second argument is passed
        // as it stands.
        Intent intent = new Intent().putExtra("coachDetailParams", new CoachDetailParams("9001", "", "国家一级指导员"));
        CoachDetailsActivity page = Robolectric.buildActivity(CoachDetailsActivity.class, intent).setup().get();
        // `setup()` returns before the network reply arrives; the nickname is the signal that the
        // detail response has been applied.
        waitFor(() -> "王老师".equals(text(page, R.id.tv_nick_name)));
        return page;
    }

    private static String text(CoachDetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
