/*
 * Small edge indicator with one arrow image that slides in and out and flips to signal the pull
 * state. Pull from end uses the bottom-edge animations and background and turns the arrow image by
 * 180 degrees; every other mode uses the top edge. The layout listens to its own show and hide
 * animations so its visibility follows them, and isVisible reports the target state while one of
 * them runs. startRotateUp and startRotateDown turn the arrow to -180 degrees and back, keeping
 * the end angle.
 */
package com.dralevo.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralevo.squaredance.R;

@SuppressLint("ViewConstructor")
public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

    private final Animation rotateDownAnim, rotateUpAnim;
    private ImageView arrowView;
    private Animation hideAnim, showAnim;

    public IndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        arrowView = new ImageView(context);

        final Drawable arrowD = getResources().getDrawable(R.mipmap.indicator_arrow);
        arrowView.setImageDrawable(arrowD);

        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
        arrowView.setPadding(padding, padding, padding, padding);
        addView(arrowView);

        int inAnimResId, outAnimResId;
        switch (mode) {
            case PULL_FROM_END:
                inAnimResId = R.anim.slide_in_from_bottom;
                outAnimResId = R.anim.slide_out_to_bottom;

                setBackgroundResource(R.drawable.indicator_bg_bottom);

                // Use 'Matrix' scaling type
                arrowView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                // Rotates about the drawable's own centre, so the upside-down arrow stays within
                // its bounds; other modes keep the image as drawn.
                matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
                arrowView.setImageMatrix(matrix);
                break;

            case PULL_FROM_START:
            default:
                inAnimResId = R.anim.slide_in_from_top;
                outAnimResId = R.anim.slide_out_to_top;

                setBackgroundResource(R.drawable.indicator_bg_top);
                break;
        }

        showAnim = AnimationUtils.loadAnimation(context, inAnimResId);
        showAnim.setAnimationListener(this);

        hideAnim = AnimationUtils.loadAnimation(context, outAnimResId);
        hideAnim.setAnimationListener(this);

        final Interpolator interpolator = new LinearInterpolator();
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(interpolator);
        rotateUpAnim.setDuration(150L);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(interpolator);
        rotateDownAnim.setDuration(150L);
        rotateDownAnim.setFillAfter(true);
    }

    /**
     * While show or hide is running, this returns the state it is heading to: true during the
     * slide-in and false during the slide-out. Once onAnimationEnd clears the animation, it falls
     * back to the real visibility.
     */
    public final boolean isVisible() {
        Animation currentAnim = getAnimation();
        if (currentAnim != null) {
            return showAnim == currentAnim;
        }

        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Plays the slide-out animation
        startAnimation(hideAnim);
    }

    public void show() {
        // Plays the slide-in animation
        arrowView.clearAnimation();
        startAnimation(showAnim);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnim) {
            arrowView.clearAnimation();
            setVisibility(View.GONE);
        } else if (animation == showAnim) {
            setVisibility(View.VISIBLE);
        }

        // Clearing the finished animation makes isVisible fall back to getVisibility instead of
        // matching a stale animation.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NO-OP
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible for both animations, so the slide-out plays on screen and GONE is set only
        // when it ends.
        setVisibility(View.VISIBLE);
    }

    public void startRotateUp() {
        arrowView.startAnimation(rotateUpAnim);
    }

    public void startRotateDown() {
        arrowView.startAnimation(rotateDownAnim);
    }

}
