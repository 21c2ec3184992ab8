/*
 * Bitmap with visibility, left and top offsets and a display width, held as a label built with a
 * null string; only the bitmap has a setter here.
 */
package com.dralevo.view.label;

import android.graphics.Bitmap;

/**
 * 需要显示的图片，包括其位置、大小和是否可见。
 *
 */
public class ImageInfo extends BaseLabel {

    private Bitmap bitmap;

    /**
     * 此图片是否显示
     */
    private boolean visible;

    /**
     * 此图片左上角x坐标偏移
     */
    private int left;

    /**
     * 此图片左上角y坐标偏移
     */
    private int top;

    /**
     * 此图片显示宽度
     */
    private int width;

    /**
     * Protected, so instances come from this package or subclasses.
     */
    protected ImageInfo() {
        super(null);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置此图片
     *
     * @param bitmap 图片
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }
}
