/*
 * Snapshot of a view transition: start and end bounds and clip rects, a starting radius, a
 * progress value and an ImageView scale type.
 */
package com.dralevo.view;

import android.graphics.RectF;
import android.widget.ImageView;

public class ViewState {
    RectF startBounds = new RectF();
    RectF endBounds = new RectF();
    RectF startClip = new RectF();
    RectF endClip = new RectF();
    float startRadius;
    float progress;
    ImageView.ScaleType scaleType;

    /**
     * RectF.set copies each incoming rect into this object's own instance, so later changes to the
     * arguments do not alter the stored state.
     */
    public ViewState(RectF startBoundsIn, RectF endBoundsIn, RectF startClipIn, RectF endClipIn, float startRadiusIn, float progressIn, ImageView.ScaleType scaleTypeIn) {
        startBounds.set(startBoundsIn);
        endBounds.set(endBoundsIn);
        startClip.set(startClipIn);
        endClip.set(endClipIn);
        startRadius = startRadiusIn;
        scaleType = scaleTypeIn;
        progress = progressIn;
    }

}
