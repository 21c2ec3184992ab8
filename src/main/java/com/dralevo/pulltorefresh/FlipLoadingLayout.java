/*
 * Loading layout that shows a flipping arrow. The constructor builds two 150 ms rotations, one
 * turning the arrow by 180 degrees and one turning it back, and both keep their end angle. The
 * overridden state hooks use them: release-to-refresh flips the arrow, pull-to-refresh flips it
 * back only if it had flipped, refreshing swaps the arrow for the progress view, and reset hides
 * both. When a drawable is set, the arrow image is made square and turned by a fixed angle chosen
 * from the pull mode and scroll orientation.
 */
package com.dralevo.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dralevo.squaredance.R;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

    private final Animation rotateDownAnim;
    private final Animation rotateUpAnim;

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, boolean hasOverEdge) {
        super(context, mode, scrollDirection, attrs,hasOverEdge);
        // Pull from start turns counterclockwise (-180) and every other mode turns clockwise
        // (180), so the two edges flip in mirrored directions.
        final int rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

        rotateUpAnim = new RotateAnimation(0.0f, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(animationInterpolator);
        rotateUpAnim.setDuration(150L);
        // Fill-after keeps the flipped angle after the animation ends, until another animation or
        // clearAnimation replaces it.
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(rotateAngle, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(animationInterpolator);
        rotateDownAnim.setDuration(150L);
        rotateDownAnim.setFillAfter(true);
    }
    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            final int dHeight = imageDrawable.getIntrinsicHeight();
            final int dWidth = imageDrawable.getIntrinsicWidth();

            /*
             * Make the ImageView square, large enough for the drawable
             * in either orientation
             */
            final ViewGroup.LayoutParams params = headerImage.getLayoutParams();
            // For a 40x60 drawable the view becomes 60x60; the matrix below then shifts the
            // drawable by (10, 0) and rotates it about (30, 30).
            params.width = params.height = Math.max(dHeight, dWidth);

            /*
             * Make sure we have requestLayout() as we update the
			 * ImageView's layout parameters
			 */
            headerImage.requestLayout();

            /* Center the drawable and rotate it to face the pull direction */
            headerImage.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            matrix.postTranslate((params.width - dWidth) / 2f, (params.height - dHeight) / 2f);
            matrix.postRotate(getDrawableRotationAngle(), params.width / 2f, params.height / 2f);
            headerImage.setImageMatrix(matrix);
        }
    }

    @Override
    protected void onPullProgress(float scaleOfLayout) {
        // NO-OP
    }

    @Override
    protected void onReleaseToRefresh() {
        this.headerImage.startAnimation(rotateUpAnim);
    }

    @Override
    protected void onReset() {
        // Clearing drops the held flip angle, so the next pull starts from the base orientation.
        this.headerImage.clearAnimation();
        this.headerImage.setVisibility(View.INVISIBLE);
        this.headerProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPullToRefresh() {
        // Flips back only when the up rotation is the attached animation; otherwise the arrow is
        // already at its base angle and needs no animation.
        if (rotateUpAnim == this.headerImage.getAnimation()) {
            this.headerImage.startAnimation(rotateDownAnim);
        }
    }

    @Override
    protected void onRefreshing() {
        this.headerImage.clearAnimation();
        this.headerProgress.setVisibility(View.VISIBLE);
        this.headerImage.setVisibility(View.GONE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.mipmap.default_ptr_flip;
    }

    /**
     * Maps mode and orientation to a fixed turn: end and vertical gives 180, end and horizontal
     * 90, start and horizontal 270, start and vertical 0. Any other mode gives 0.
     */
    private float getDrawableRotationAngle() {
        float angle = 0f;
        switch (mode) {
            case PULL_FROM_END:
                angle = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? 90f : 180f;
                break;

            case PULL_FROM_START:
                angle = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? 270f : 0f;
                break;

            default:
                break;
        }

        return angle;
    }

}
