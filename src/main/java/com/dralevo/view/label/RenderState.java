/*
 * Holds drawing settings for a label (geometry, color and text styling) plus an optional bitmap,
 * all read through getters. Scale is the only value with a setter here, and the protected
 * constructor passes a null string to BaseLabel.
 */
package com.dralevo.view.label;

import android.graphics.Bitmap;

public class RenderState extends BaseLabel {

    private int width;

    private int height;

    private int index;

    private int padding;

    private float scale;

    private int offsetX;

    private int offsetY;

    private int gravity;

    private int color;

    private float rotation;

    private float alpha;

    private boolean underline;

    private boolean bold;

    private boolean italic;

    private int style;

    private Bitmap image;

    protected RenderState() {
        super(null);
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getGravity() {
        return gravity;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public float getRotation() {
        return rotation;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isItalic() {
        return italic;
    }

    public Bitmap getImage() {
        return image;
    }

    public boolean isUnderline() {
        return underline;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Stores the value as given with no range check, so zero or negative scales pass through.
     */
    public void setScale(float newScale) {
        this.scale = newScale;
    }

}
