/*
 * Adds short-lived coloured circles that float up. Each addHeart call places an ImageView at the
 * bottom centre and pops it in over 300 ms. It then moves the circle along a curve to a random
 * point on the top edge over 3000 ms while fading it out, and removes it at the end. Start, end
 * and control points come from the width and height cached in onSizeChanged.
 */
package com.dralevo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Floating hearts for likes in a live room: each addHeart() adds a coloured heart at the bottom
 * centre that pops in, rises along a random Bézier curve while fading out, and is then removed.
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] COLORS = {0xFFFF4D6A, 0xFFFFC21F, 0xFF3DA5FF, 0xFF7ED957};
    private final Random random = new Random();
    private int heartSize;
    private int width;
    private int height;

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 28 dp in pixels, used for both the drawable's intrinsic size and the layout params; at
        // density 2 it is 56 px.
        heartSize = (int) (context.getResources().getDisplayMetrics().density * 28);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(COLORS[random.nextInt(COLORS.length)]);
        drawable.setIntrinsicWidth(heartSize);
        drawable.setIntrinsicHeight(heartSize);
        heart.setImageDrawable(drawable);
        LayoutParams lp = new LayoutParams(heartSize, heartSize);
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(heart, lp);

        Animator animator = buildAnimator(heart);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }

    private Animator buildAnimator(final View target) {
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(300);
        enter.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f));

        // Start is the top-left corner the layout rules give the heart at bottom centre, so the
        // first translation is about zero. End x is random from 0 to width - heartSize - 1, and
        // Math.max keeps nextInt's bound positive, since nextInt throws on zero or less.
        PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        PointF end = new PointF(random.nextInt(Math.max(width - heartSize, 1)), 0);
        // ofObject passes each fraction plus start and end to the evaluator, and the two random
        // control points shape the curve.
        BezierEvaluator evaluator = new BezierEvaluator(randomPoint(2), randomPoint(1));
        ValueAnimator path = ValueAnimator.ofObject(evaluator, start, end);
        path.setDuration(3000);
        path.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The heart sits at the bottom centre by its layout rules; move it to the point.
                target.setTranslationX(point.x - target.getLeft());
                target.setTranslationY(point.y - target.getTop());
                // Opacity falls with the path's fraction: at 0.25 the heart is at 0.75, and it
                // reaches 0 at the end.
                target.setAlpha(1 - animation.getAnimatedFraction());
            }
        });

        AnimatorSet all = new AnimatorSet();
        // The pop-in runs first, so the heart reaches full size before it starts to rise.
        all.playSequentially(enter, path);
        return all;
    }

    /**
     * Control point: scale 2 picks from the lower half, 1 from the upper half
     */
    private PointF randomPoint(int scale) {
        PointF point = new PointF();
        // With width 500, x is 0..399. With height 1000, y is 0..899 divided by scale, so scale 2
        // gives 0..449.5 and scale 1 gives 0..899; Math.max keeps the bound at least 1 below 100
        // px.
        point.x = random.nextInt(Math.max(width - 100, 1));
        point.y = random.nextInt(Math.max(height - 100, 1)) / (float) scale;
        return point;
    }
}
