/*
 * Holds a snapshot of an image's geometry: four rectangles, a pivot point, a scale, a rotation
 * angle and a scale type, all set once by the constructor.
 */
package com.dralevo.view.photoview;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransformState {
    RectF baseRect = new RectF();
    RectF displayRect = new RectF();
    RectF cropRect = new RectF();
    RectF contentRect = new RectF();

    PointF pivotPoint = new PointF();
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;

    /**
     * Copies each rectangle and the pivot into the fields' own objects, so later changes to the
     * caller's arguments leave the snapshot intact.
     */
    public ImageTransformState(RectF baseRect, RectF displayRect, RectF cropRect, RectF contentRect, PointF pivotPoint, float scale, float rotation, ImageView.ScaleType scaleType) {

        this.baseRect.set(baseRect);
        this.displayRect.set(displayRect);
        this.cropRect.set(cropRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.contentRect.set(contentRect);
        this.pivotPoint.set(pivotPoint);
    }
}
