/*
 * Drives a download from the video player through to offline playback. Wifi is simulated before
 * each test. The player's download button opens a quality dialog, and choosing 标清 starts the
 * downloads screen. Its list is polled until the single entry reaches state 2 and shows its
 * finished panel. Tapping the row gives an intent with a local file path. The test compares that
 * file's bytes with the backend's stored upload, cuts the network, registers the file URI and
 * waits for a new player to play it. The player helpers are shared with VideoPlayerActivityTest.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.bean.VideoDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.head;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.media;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.network;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.open;
import static com.dralevo.squaredance.activity.VideoPlayerActivityTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadVideoActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @Before
    public void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** 下载 (标清) on the player fetches the file in 我的下载; the finished row plays it with no network. */
    @Test
    public void downloadAndWatchOffline() throws Exception {
        registerAndLogin("13700080031", "下载");
        VideoPlayerActivity player = open(new Intent().putExtra("video_id", "7004")).get();
        head(player).findViewById(R.id.mitv_xiazai).performClick();
        ArrayList<View> choice = new ArrayList<>();
        // The quality choice is found by its visible text in the latest dialog's view tree, not by
        // id, and get(0) takes the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(choice, "标清", View.FIND_VIEWS_WITH_TEXT);
        choice.get(0).performClick();

        // The downloads screen is built from the intent the player started after the quality was
        // chosen.
        DownloadVideoActivity downloads = Robolectric.buildActivity(DownloadVideoActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ListView list = downloads.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The list is awaited twice: first until the entry appears, then until its state reaches
        // 2. The test treats 2 as finished, and the visible finish panel below confirms it.
        waitFor(() -> ((VideoDownload) list.getAdapter().getItem(0)).state == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_download_finish).getVisibility());

        row.performClick();
        Intent offline = shadowOf(downloads).getNextStartedActivity();
        String path = offline.getStringExtra("video_path");
        assertArrayEquals(BackendServer.uploadedFile("demo/video_7004.mp4"), Files.readAllBytes(Paths.get(path)));
        // Dropping the connection only after the file is on disk shows that playback of the
        // downloaded path needs no network.
        network(-1, null);
        // The local path is registered as a file URI before the offline intent is opened, so the
        // new player can play it.
        media("file://" + path);
        VideoPlayerActivity watch = open(offline).get();
        waitFor(() -> video(watch).isPlaying());
    }
}
