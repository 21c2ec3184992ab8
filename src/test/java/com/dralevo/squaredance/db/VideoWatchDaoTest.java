/*
 * Checks VideoWatchDao's save and getAll callbacks by waiting on each asynchronous result in turn.
 * Callbacks write into the results list and the loaded field, which the test polls with waitFor
 * before asserting.
 */
package com.dralevo.squaredance.db;

import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

/** A round trip through the xUtils stand-in on SQLite: a video is recorded once, a repeat only refreshes its time. */
@RunWith(RobolectricTestRunner.class)
public class VideoWatchDaoTest {

    /**
     * One entry per save callback, in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<>();
    private List<VideoWatch> loaded;

    private VideoWatch watch(String url, long time) {
        VideoWatch watch = new VideoWatch();
        watch.video_url = url;
        // The name is derived from the URL, so the assertion can check that the stored name
        // survives a repeat save.
        watch.video_name = "name " + url;
        watch.longtime = time;
        return watch;
    }

    @Test
    public void repeatRefreshesTimeAndListIsNewestFirst() throws Exception {
        VideoWatchDao dao = new VideoWatchDao();
        BooleanCallback collect = new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                results.add(result);
            }
        };
        // Each save is awaited before the next, so the stored times and the result order are
        // fixed.
        dao.save(watch("a.mp4", 100), collect);
        waitFor(() -> results.size() == 1);
        dao.save(watch("b.mp4", 200), collect);
        waitFor(() -> results.size() == 2);
        dao.save(watch("a.mp4", 300), collect);
        waitFor(() -> results.size() == 3);

        dao.getAll(new ListCallback<VideoWatch>() {
            @Override
            public void onListLoaded(List<VideoWatch> data) {
                loaded = data;
            }
        });
        waitFor(() -> loaded != null);

        assertEquals(true, results.get(0));
        // true marks the first save of a URL, and false marks a repeat of a.mp4.
        assertEquals(false, results.get(2));
        assertEquals(2, loaded.size());
        assertEquals("a.mp4", loaded.get(0).video_url);
        // a.mp4 comes first because its refreshed time, 300, is newer than b.mp4's 200; only two
        // rows exist.
        assertEquals(300, loaded.get(0).longtime);
        assertEquals("name a.mp4", loaded.get(0).video_name);
    }
}
