package com.dralevo.squaredance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.view.TextureVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watching a video: the player screen opened with the intent the video lists send. Robolectric draws nothing, so
 * the test hands the player its surface as the system does once the view is on screen, and tells the shadowed
 * android.media.MediaPlayer which sources exist (media info).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    /** On WIFI unless a test says otherwise: on a mobile network the screen waits for the user's tap before playing. */
    @Before
    public void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** The active network as the device reports it (type and type name); type -1: none. */
    static void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : info);
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** A media source of ten minutes, ready at once. */
    static void media(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    static VideoDetailsEntity.VideoDetailsData detail(String videoId) throws Exception {
        return ((VideoDetailsEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().requestVideo(cb, videoId))).res_data;
    }

    /** Starts the player screen with this intent and gives its video view a surface. */
    static ActivityController<VideoPlayerActivity> open(Intent intent) {
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        TextureVideoView view = c.get().findViewById(R.id.mTextureVideo);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return c;
    }

    static TextureVideoView video(VideoPlayerActivity a) {
        return a.findViewById(R.id.mTextureVideo);
    }

    static View row(VideoPlayerActivity a, int i) {
        ListView list = a.findViewById(R.id.listView);
        return list.getAdapter().getView(i, null, list);
    }

    /** The player's head row once the video's details have arrived. */
    static View head(VideoPlayerActivity a) throws Exception {
        waitFor(() -> ((TextView) row(a, 0).findViewById(R.id.tv_player_des)).length() > 0);
        return row(a, 0);
    }

    /** A video from the home list shows its details, plays the server's stream, and takes a comment. */
    @Test
    public void watchAndComment() throws Exception {
        registerAndLogin("13700080001", "看视频");
        media(detail("7001").access_url_480);
        VideoPlayerActivity a = open(new Intent().putExtra("video_id", "7001")).get();
        assertEquals("最炫民族风 分解教学", ((TextView) head(a).findViewById(R.id.tv_player_des)).getText().toString());
        waitFor(() -> video(a).isPlaying());

        EditText input = row(a, 1).findViewById(R.id.et_input);
        input.setText("跳得真好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount() == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("跳得真好", ((TextView) row(a, 2).findViewById(R.id.tv_content)).getText().toString());
    }

    /** The play position is kept per video: A reopened resumes where it was left, B starts from the beginning. */
    @Test
    public void resumePositionPerVideo() throws Exception {
        registerAndLogin("13700080002", "续播");
        media(detail("7002").access_url_480);
        media(detail("7003").access_url_480);
        ActivityController<VideoPlayerActivity> first = open(new Intent().putExtra("video_id", "7002"));
        waitFor(() -> video(first.get()).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        first.pause().stop().destroy();

        VideoPlayerActivity again = open(new Intent().putExtra("video_id", "7002")).get();
        waitFor(() -> video(again).isPlaying());
        assertEquals("正在为你续播上次进度00:30", ShadowToast.getTextOfLatestToast());
        assertTrue(video(again).getCurrentPosition() >= 30000);

        VideoPlayerActivity other = open(new Intent().putExtra("video_id", "7003")).get();
        waitFor(() -> video(other).isPlaying());
        assertEquals(0, video(other).getCurrentPosition());
    }

    /** On a mobile network the screen warns about data use and plays only after the user taps to play. */
    @Test
    public void mobileNetworkWaitsForTap() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        registerAndLogin("13700080003", "流量");
        media(detail("7004").access_url_480);
        VideoPlayerActivity a = open(new Intent().putExtra("video_id", "7004")).get();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> video(a).getCurrentState() == 2); // prepared
        assertFalse(video(a).isPlaying());
        assertEquals("您目前播放视频将会消耗您的手机流量，并且可能会产生手机扣费", ((TextView) a.findViewById(R.id.tv_net_state)).getText().toString());

        a.findViewById(R.id.tv_click_player).performClick();
        assertTrue(video(a).isPlaying());
    }

    /** Comments come ten at a time, newest first; scrolling to the end of the list fetches the next page after the last one. */
    @Test
    public void commentsPageOnScroll() throws Exception {
        registerAndLogin("13700080004", "翻页");
        for (int i = 1; i <= 11; i++) {
            String text = "评论" + i;
            call(cb -> ApiManager.getInstance().getGroupApi().addComment(cb, text, "1", "7004", null));
        }
        VideoPlayerActivity a = open(new Intent().putExtra("video_id", "7004")).get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("评论11", ((TextView) row(a, 2).findViewById(R.id.tv_content)).getText().toString());

        list.setSelection(11);
        waitFor(() -> list.getAdapter().getCount() > 12);
        assertEquals("评论1", ((TextView) row(a, 12).findViewById(R.id.tv_content)).getText().toString());
    }
}
