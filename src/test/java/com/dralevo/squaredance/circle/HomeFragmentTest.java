/*
 * Checks the Home tab while logged out. It then logs in, publishes a video and checks that the
 * video shows on top after a pull to refresh. The pull is made of raw touch events, and frames()
 * drives the refresh animation by advancing the clock and the main looper by hand. The tall-screen
 * qualifier lets every Home row be laid out, so findViewHolderForAdapterPosition can find each
 * position the test reads.
 */
package com.dralevo.squaredance.circle;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the whole Home list is laid out at once. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Null until the row at that position is laid out, so waits can poll on it.
        return h == null ? null : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Runs the main looper as 16 ms frames until cond holds: the pull-to-refresh header animates by re-posting itself. */
    private static void frames(Callable<Boolean> cond) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Checks cond before each frame, for at most 1500 frames of 16 ms, about 24 s of simulated
        // time.
        for (int i = 0; i < 1500 && !cond.call(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Runs up to 50 queued tasks per frame, so a task that keeps re-posting itself cannot
            // stall the loop.
            for (int n = 0; n < 50 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            // A short real sleep gives background threads time to deliver network replies between
            // frames.
            Thread.sleep(5);
        }
        // Fails if cond still does not hold after the last frame.
        assertTrue(cond.call());
    }

    private static void drag(View v, float from, float to) {
        // Every event shares one time. The moves step 20 px from the start, e.g. 10, 30, …, 590,
        // then UP lands at the end point, which makes a gradual pull.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (float y = from; y <= to; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /**
     * Home, logged out, shows the catalogue's banners (a dot each), the web-live banner and the plates; under the last plate
     * (newest) its paged video list; a video published meanwhile appears on top after a pull to refresh.
     */
    @Test
    public void browseAndRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Position 3 is the last plate's title and 4 is its first video; waiting for both means
        // everything up to the video list is loaded.
        waitFor(() -> text(list, 3, R.id.tv_bankuai_name) != null);
        waitFor(() -> text(list, 4, R.id.tv_name) != null);
        // Two dots, one per banner from the catalogue.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_point)).getChildCount());
        assertEquals("每日一舞", ((TextView) main.findViewById(R.id.tv_live_title)).getText().toString());
        assertEquals("热门教学", text(list, 1, R.id.tv_bankuai_name));
        assertEquals("直播回放", text(list, 2, R.id.tv_name_playBack));
        assertEquals("最新舞曲", text(list, 3, R.id.tv_bankuai_name));
        String newest = text(list, 4, R.id.tv_name);
        assertTrue(TestUtil.homeShownLoggedOut(main));

        registerAndLogin("13700060001", "首页舞友");

        // Published through the secondary provider with no pictures; the next check shows the
        // server's message if the publish fails.
        MapEntity pub = (MapEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider()
                .publishVideo(cb, Collections.emptyList(), "v/new.mp4", "1", "", "新编健身舞", "", "0"));
        assertTrue(pub.msg, pub.isSuccess());
        drag(main.findViewById(R.id.rotate_header_web_view_frame), 10, 600);
        frames(() -> "新编健身舞".equals(text(list, 4, R.id.tv_name)));
        // The previously newest video now appears in that row's tv_name1.
        assertEquals(newest, text(list, 4, R.id.tv_name1));
        // Logs out here because this class has no after-test step.
        MyApplication.getInstance().logout();
    }
}
