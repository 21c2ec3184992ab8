/*
 * Registers a streamer, publishes one circle post as that user, then registers a second user and
 * opens the streamer's profile with an explicit intent. It waits for the profile to load, then
 * checks the name, count, channel title and that the post appears in the presenter's list. The
 * backend is started once for the class, and each test ends logged out so the next registration
 * starts from a clean session.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DjInformationActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** A streamer's profile page (explicit intent with view_user_id) shows their name, channel, counts and circle posts. */
    @Test
    public void streamerProfile() throws Exception {
        String dj = registerAndLogin("13700140011", "主播甲");
        call(cb -> ApiManager.getInstance().getGroupApi().publishDynamic(cb, "主播的动态", null, 1, null));
        // Switching to a second account means the profile is viewed by someone other than its
        // owner.
        registerAndLogin("13700140012", "观众乙");
        DjInformationActivity page = Robolectric.buildActivity(DjInformationActivity.class, new Intent().putExtra("view_user_id", dj)).setup().get();
        // The profile loads over the network, so the test waits for the name before it reads the
        // count and the title.
        waitFor(() -> "主播甲".equals(text(page, R.id.dj_infor_name)));
        assertEquals("1", text(page, R.id.tv_friend_count));
        assertEquals(page.getString(R.string.dj_channel_id) + dj, text(page, R.id.btnTitleCenter));
        // Only rows the RecyclerView has already created are searched. The post must be among
        // those child views, and finding it ends the wait.
        waitFor(() -> {
            RecyclerView list = page.lordPresenter.recyclerView;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.srtv_content);
                if (content != null && "主播的动态".equals(content.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The cast is unchecked, so id must name a TextView in the activity's layout.
     */
    private static String text(DjInformationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
