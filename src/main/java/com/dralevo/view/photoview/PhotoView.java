/*
 * Draws the drawable through drawMatrix, which is baseMatrix (the unzoomed fit chosen from the
 * caller's scale type) followed by suppMatrix (the user's zoom and pan). Size, drawable and
 * scale-type changes rebuild baseMatrix, and gesture callbacks edit suppMatrix. Both paths end in
 * applyMatrix, which clamps the result to the view and installs it. Touches reach the detectors
 * only after enable() and while a drawable is set. The view asks its parent not to intercept while
 * the image is zoomed, except once a horizontal edge has been reached.
 */
package com.dralevo.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: after enable(), pinch or double-tap zooms (up to 3x) and a drag pans the zoomed
 * image inside the view. A single tap is a click. The scale type set by the caller decides the
 * unzoomed fit; the view itself always draws through a matrix.
 */
public class PhotoView extends ImageView {
    /**
     * Zoom is measured on suppMatrix alone, so 1 means the base fit and 3 means three times that
     * fit.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean zoomEnabled;
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix; reset to identity when a new drawable is set or
     * a double tap unzooms.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of base then supp that is handed to setImageMatrix; displayRect is reused to
     * hold the drawable's bounds mapped through it.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    // No initializer: one would run after ImageView's constructor and overwrite the type that
    // constructor passed to setScaleType. getScaleType supplies FIT_CENTER for null.
    private ScaleType fitType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls super directly because the override ignores MATRIX; the view always draws through
        // setImageMatrix, while getScaleType reports the fit type instead.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zoom range 1 to MAX_SCALE
                if (scale * factor > MAX_SCALE) {
                    // Example: at scale 2.5 a factor of 1.5 would give 3.75, so the factor becomes
                    // 3 / 2.5 = 1.2 and the result is exactly 3.
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the pinch focus keeps the point under the fingers in place;
                // applyMatrix then centres the image or pulls it back to the view's edges.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so a double tap never also counts as a
                // click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float rounding after pinching back to 1. A zoomed image
                // returns to the base fit; an unzoomed one doubles around the tapped point.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When unzoomed, the drag is not consumed and the parent may intercept it, so an
                // outer pager can swipe.
                if (getScale() <= 1.01f) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = applyMatrix();
                // At the left or right edge, let the outer ViewPager turn the page
                getParent().requestDisallowInterceptTouchEvent(!atEdge);
                return true;
            }
        });
    }

    /**
     * Enables zooming
     */
    public void enable() {
        // Until this is called, onTouchEvent defers to ImageView's default handling and no zoom
        // gestures run.
        zoomEnabled = true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Ignoring MATRIX keeps fitType a real fit mode for updateBaseMatrix; the constructor sets
        // MATRIX through super instead.
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        fitType = scaleType;
        // Called by ImageView's constructor before the fields exist.
        if (baseMatrix == null) {
            return;
        }
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return fitType == null ? ScaleType.FIT_CENTER : fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // suppMatrix is null while ImageView's constructor runs, and that constructor can set a
        // drawable from layout attributes. Later calls drop the old zoom and fit the new image.
        if (suppMatrix != null) {
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout size is first known here, since updateBaseMatrix returns early while the view
        // has no width or height.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Claiming the gesture at touch-down stops a parent pager from taking a pan of a zoomed
        // image; onScroll hands it back at an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > 1.01f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector sees every event so it can track all pointers. The gesture detector
        // is skipped during a pinch, so the fingers do not also pan or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Uniform scaling keeps MSCALE_X equal to the zoom, and translations do not change it.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDrawableRect() {
        Drawable d = getDrawable();
        // A drawable with no intrinsic size (reported as -1 or 0, as a color drawable does) is
        // treated as the size of the view.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
        return new RectF(0, 0, w, h);
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or without a drawable, this returns without touching baseMatrix;
        // onSizeChanged and setImageDrawable call it again later.
        if (d == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF src = getDrawableRect();
        // Coordinates are relative to the padded content area, so padding is subtracted from both
        // sizes.
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        baseMatrix.reset();
        switch (getScaleType()) {
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                // CENTER keeps the native size and only centres it, so a large image is cropped by
                // the view.
                baseMatrix.postTranslate((viewWidth - src.width()) / 2, (viewHeight - src.height()) / 2);
                break;
            case CENTER_CROP: {
                // Example: a 500x500 image in a 1000x500 view takes scale max(2, 1) = 2, becoming
                // 1000x1000, then moves by (0, -250) so its middle shows.
                float scale = Math.max(viewWidth / src.width(), viewHeight / src.height());
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - src.width() * scale) / 2, (viewHeight - src.height() * scale) / 2);
                break;
            }
            case CENTER_INSIDE:
                if (src.width() <= viewWidth && src.height() <= viewHeight) {
                    baseMatrix.postTranslate((viewWidth - src.width()) / 2, (viewHeight - src.height()) / 2);
                    break;
                }
                // fall through: larger images fit like FIT_CENTER
            default:
                // Also covers FIT_CENTER: the whole image fits with its aspect kept and is
                // centred.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        // Re-clamps the existing zoom against the new base fit.
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view (or centred when smaller) and draws it. Returns true
     * when a horizontal edge of the image has reached the view's edge.
     */
    private boolean applyMatrix() {
        if (getDrawable() == null) {
            // With no drawable, reporting an edge lets the parent take the swipe.
            return true;
        }
        // This first pass maps the drawable's bounds through the current matrices to find where
        // the image would land.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(getDrawableRect());
        drawMatrix.mapRect(displayRect);
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        boolean atEdge = false;
        // Example with a 1000-pixel-wide view: an 800-wide image at left 50 moves by 100 - 50 = 50
        // to be centred, and a 1500-wide image at left 100 moves by -100 so its left edge meets
        // the view's.
        if (displayRect.width() <= viewWidth) {
            dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
            atEdge = true;
        } else if (displayRect.left >= 0) {
            dx = -displayRect.left;
            atEdge = true;
        } else if (displayRect.right <= viewWidth) {
            dx = viewWidth - displayRect.right;
            atEdge = true;
        }
        // The vertical correction follows the same rules but never counts as an edge, since only
        // horizontal swipes are handed to the parent.
        if (displayRect.height() <= viewHeight) {
            dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            dy = viewHeight - displayRect.bottom;
        }
        // The correction is folded into suppMatrix so the next gesture starts from the clamped
        // position, and drawMatrix is then rebuilt from it.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        return atEdge;
    }
}
