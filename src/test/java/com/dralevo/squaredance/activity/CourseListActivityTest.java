/*
 * Follows a purchase from a coach's course list to the payment popup. The course list is built
 * with a user id extra, and clicking its second row yields a start intent. That intent is turned
 * into a `WebBannerActivity`, whose JavaScript bridge is called with a payment request. The popup
 * this opens is found through the application shadow. Tapping WeChat pay must give the refusal
 * toast and close the popup. The backend starts once per class and the user is logged out after
 * each test.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.ApiConfig;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** A coach's courses (from "more courses" on the coach page) open a course page; paying in it is refused by the WeChat stand-in. */
    @Test
    public void payForCourse() throws Exception {
        TestUtil.registerAndLogin("13700110031", "学员甲");
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class, new Intent().putExtra("user_id", "9001")).setup().get();
        RecyclerView list = courses.findViewById(R.id.recycler_view);
        // RecyclerView binds view holders only after layout, so waiting for position 1 ensures
        // both rows exist before they are inspected.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second of the two courses; it is the one whose page and payment are
        // tested.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("民族舞进阶", ((TextView) row.itemView.findViewById(R.id.tv_class_name)).getText().toString());
        row.itemView.performClick();
        // Robolectric records the intent instead of starting the activity, so the next screen is
        // built by hand from it below.
        Intent course = shadowOf(courses).getNextStartedActivity();
        // The course page URL is the mobile base URL followed by `web/course/` and the course id,
        // here 502.
        assertEquals(ApiConfig.mobileBaseUrl + "web/course/502", course.getStringExtra("info_url"));

        WebBannerActivity page = Robolectric.buildActivity(WebBannerActivity.class, course).setup().get();
        // Calls the page's bridge method as page script would, with course id, quantity and the
        // logged-in user's phone as a JSON string.
        WebBannerActivityTest.js(page, "weiXinPay", "{\"course_id\":\"502\",\"number\":\"1\",\"phone\":\"13700110031\"}");
        // The activity keeps no reference the test can reach, so the application shadow's latest
        // popup is the one just opened.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pay.getContentView().findViewById(R.id.rl_wx_pay).performClick();
        assertEquals("当前微信版本不支持支付，请升级微信", ShadowToast.getTextOfLatestToast());
        // The popup is dismissed even though payment is refused.
        assertFalse(pay.isShowing());
    }
}
