/*
 * Lets the first child be pulled past the top or bottom edge. When the view is at its top and the
 * finger moves down, or at its bottom and it moves up, touches move the child by translationY
 * instead of scrolling. On release the child animates back over 300 ms. With no child found after
 * inflation, events go straight to ScrollView.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past its top or bottom edge (by half the finger's travel)
 * and springs back when released.
 */
public class ReboundScrollView extends ScrollView {

    private static final float PULL_RATIO = 0.5f;
    private static final int BACK_DURATION = 300;

    private View contentView;
    private float startY;
    private boolean pulling;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While not pulling, startY is reset on every move, so deltaY is the travel since
                // the last event. Once pulling starts, the early return skips that reset, so
                // deltaY is the total travel since the pull began.
                float deltaY = ev.getY() - startY;
                boolean atTop = getScrollY() == 0;
                boolean atBottom = contentView.getHeight() <= getHeight() + getScrollY();
                if ((atTop && deltaY > 0) || (atBottom && deltaY < 0) || pulling) {
                    // Only half the travel is applied: pulling 200 px down from the top shifts the
                    // content by 100 px.
                    float offset = deltaY * PULL_RATIO;
                    // Stop pulling once the content is back at its place; scrolling goes on as usual.
                    if (pulling && ((contentView.getTranslationY() > 0 && offset < 0)
                            || (contentView.getTranslationY() < 0 && offset > 0))) {
                        contentView.setTranslationY(0);
                        pulling = false;
                        startY = ev.getY();
                        break;
                    }
                    if (offset != 0) {
                        pulling = true;
                        contentView.setTranslationY(offset);
                        // Consuming the event keeps ScrollView from scrolling while the content is
                        // displaced.
                        return true;
                    }
                }
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    contentView.animate().translationY(0).setDuration(BACK_DURATION).start();
                    // Turning the release into a cancel keeps the child from seeing a tap or click
                    // after a pull.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
