/*
 * Checks the watch history screen. The user watches two videos in the player, using
 * VideoPlayerActivityTest's open and head helpers. The history grid then lists both, newest first,
 * and tapping the older entry starts a screen for video 7001. Confirming the clear dialog empties
 * the grid and shows the empty view. The active network is set to WIFI before each test and the
 * user is logged out after it.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.head;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @Before
    public void wifi() {
        // On a mobile network the player waits for a tap, so WIFI is set to let each opened video
        // play without one.
        VideoPlayerActivityTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** Videos watched are listed newest first (My tab → 观看历史), open again from there, and 清空 empties the list. */
    @Test
    public void listOpenAndClear() throws Exception {
        registerAndLogin("13700080011", "历史");
        // head waits until the video's details have reached the head row, so the visit has fully
        // loaded before the next step.
        head(open(new Intent().putExtra("video_id", "7001")).get());
        // Advances the main looper's clock five minutes, so the two visits happen at different
        // times and their order is fixed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        head(open(new Intent().putExtra("video_id", "7002")).get());

        WatchHistoryActivity history = Robolectric.buildActivity(WatchHistoryActivity.class).setup().get();
        GridView grid = history.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Index 0 is the newest visit, which is video 7002, opened second.
        assertEquals("小苹果 完整版", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());
        // Position 1 is the older visit, so the started intent must carry 7001.
        shadowOf(grid).performItemClick(1);
        assertEquals("7001", shadowOf(history).getNextStartedActivity().getStringExtra("video_id"));

        history.findViewById(R.id.btnTitleRight).performClick();
        // The positive button confirms the clear. Without it the list would keep both entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }
}
