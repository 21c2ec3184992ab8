/*
 * Loads a GIF through Glide into this view with a loop limit of one. It calls the listener's
 * onStart when the image is ready, and onEnd after the summed frame delays, or at once on failure.
 * One shared Runnable carries onEnd, so a new showGif cancels a pending end from the previous
 * play. download() only fetches ahead, and showGif caches source data on disk.
 */
package com.dralevo.view.gifview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Plays a GIF (gift animations) once: download() fetches it ahead into the image cache,
 * showGif() plays it one time and reports start and end to the GifStateListener.
 */
public class GifImageView extends ImageView {

    public interface GifStateListener {
        void onStart();

        void onEnd();
    }

    private GifStateListener gifStateListener;
    /**
     * Kept as one instance so removeCallbacks can find and drop an earlier posting.
     */
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (gifStateListener != null) {
                gifStateListener.onEnd();
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifStateListener(GifStateListener listener) {
        this.gifStateListener = listener;
    }

    /**
     * Downloads into the image cache in advance
     */
    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An empty URL is ignored. The application context ties the request to the app rather than
        // to an activity, and downloadOnly at original size fetches the file without putting it
        // into any view.
        Glide.with(getContext().getApplicationContext()).load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * Plays once and calls onEnd when done
     */
    public void showGif(String url) {
        removeCallbacks(endTask);
        Glide.with(getContext().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(this, 1) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        if (gifStateListener != null) {
                            gifStateListener.onStart();
                        }
                        // Duration is the sum of the frame delays in ms: frames of 100, 100 and
                        // 200 give 400. A still image stays at 0, so onEnd is posted right away.
                        int duration = 0;
                        if (resource instanceof GifDrawable) {
                            GifDecoder decoder = ((GifDrawable) resource).getDecoder();
                            for (int i = 0; i < decoder.getFrameCount(); i++) {
                                duration += decoder.getDelay(i);
                            }
                        }
                        postDelayed(endTask, duration);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failure still ends the cycle with onEnd, with no onStart before it.
                        post(endTask);
                    }
                });
    }
}
