/*
 * Drives favouriting end to end under Robolectric against the test backend. The backend starts
 * once for the class, a Wi-Fi connection is reported before each test, and a logout follows each
 * one. The test favourites a video from the player's header view, then opens the favourites screen
 * and checks the row. It deletes the row through the confirmation dialog and finally queries the
 * server's collect list directly.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.CollectEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.head;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.open;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyShouCangActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @Before
    public void wifi() {
        // Reports an active Wi-Fi connection before each test, through the network helper shared
        // with VideoPlayerActivityTest.
        VideoPlayerActivityTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @After
    public void logout() {
        // Logging out after each test keeps one registered user's session out of the next test,
        // which registers its own number.
        MyApplication.getInstance().logout();
    }

    /** 收藏 on the player puts the video in 我的收藏 (My tab); 删除 there takes it off the server's list. */
    @Test
    public void collectAndRemove() throws Exception {
        registerAndLogin("13700080021", "收藏");
        // Opens the player for video 7003 and takes its header view, where the collect button
        // sits.
        View head = head(open(new Intent().putExtra("video_id", "7003")).get());
        head.findViewById(R.id.mitv_shouchang).performClick();
        // The collect request answers asynchronously, so the toast is polled rather than read at
        // once.
        waitFor(() -> "收藏成功，您可以在我的->我的收藏里面看到".equals(ShadowToast.getTextOfLatestToast()));

        MyShouCangActivity favourites = Robolectric.buildActivity(MyShouCangActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.listview);
        // The list fills asynchronously; a count of exactly one is the single favourite just
        // added.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("水兵舞基本步", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.tv_delete).performClick();
        // The delete link only opens a confirmation, and the removal is sent only once the
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_view).getVisibility());
        // Queries the collect list through the API, not the screen, so an empty list shows that
        // the deletion reached the server and not only the adapter.
        CollectEntity left = (CollectEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().requestCollectList(cb, 1000, null, 1));
        assertEquals(0, left.res_data.list.size());
    }
}
