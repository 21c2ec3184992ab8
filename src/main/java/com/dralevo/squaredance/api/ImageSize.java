package com.dralevo.squaredance.api;

/**
 * 图片宽高（像素）。
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
