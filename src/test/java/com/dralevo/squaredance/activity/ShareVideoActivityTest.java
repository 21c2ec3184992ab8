/*
 * Shares video 7001 to the dance circle. The test reads the video's details from the API and
 * starts ShareVideoActivity with matching extras. It enters a comment and presses the title's
 * right button. After the screen finishes, it reads the circle list and expects the first item to
 * hold the comment and the video id.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.VideoDetailsEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** A video shared with a comment (extras as the video detail screen sends them) appears in the circle. */
    @Test
    public void shareVideoToCircle() throws Exception {
        TestUtil.registerAndLogin("13700030001", "分享者");
        VideoDetailsEntity.VideoDetailsData video = ((VideoDetailsEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().requestVideo(cb, "7001"))).res_data;
        // The null is cast to String so that the String overload of putExtra is chosen for
        // pic_path.
        Intent intent = new Intent().putExtra("video_id", video.video_id).putExtra("video_url", video.access_url).putExtra("pic_path", (String) null);
        final ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();

        ((EditText) share.findViewById(R.id.et_description)).setText("一起来学这支舞");
        share.findViewById(R.id.btnTitleRight).performClick();
        // The screen finishes after sharing, so the wait marks the end of the request.
        TestUtil.waitFor(share::isFinishing);

        DanceCircleEntity circle = (DanceCircleEntity) call(cb -> ApiManager.getInstance().getGroupApi().getDanceCircleList(cb, 10, null));
        // The first item in the list is taken as the post just made.
        DanceCircleItem item = circle.res_data.list.get(0);
        assertEquals("一起来学这支舞", item.content);
        assertEquals("7001", item.video_id);
    }
}
