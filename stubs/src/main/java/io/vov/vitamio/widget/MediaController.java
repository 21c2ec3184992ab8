// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController; written for this app, called
// members only: the app's own controllers use just its MediaPlayerControl interface (times in
// milliseconds as long).
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
    public MediaController(Context context) {
        super(context);
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();
    }
}
