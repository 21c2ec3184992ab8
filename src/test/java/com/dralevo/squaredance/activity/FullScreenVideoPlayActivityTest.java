package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.VideoView;

import com.dralevo.squaredance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coach's intro video full screen, opened as CoachInfoFragment's full-screen button opens it (video_url, mPosition). */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoPlayActivityTest {

    /** The intro video plays from where the small player was; a tap shows the controls, whose play button pauses it, the full-screen button closes the screen. */
    @Test
    public void playsFromHandedPosition() {
        FullScreenVideoPlayActivity a = Robolectric.buildActivity(FullScreenVideoPlayActivity.class, new Intent()
                .putExtra("video_url", "http://media/coach.mp4").putExtra("mPosition", 30000)).setup().get();
        VideoView video = a.findViewById(R.id.surface_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://media/coach.mp4", shadow.getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(30000, video.getCurrentPosition());

        a.findViewById(R.id.video_click).performClick(); // shows the controls
        a.findViewById(R.id.iv_video).performClick();
        assertFalse(video.isPlaying());
        a.findViewById(R.id.iv_full_screen).performClick();
        assertTrue(a.isFinishing());
    }
}
