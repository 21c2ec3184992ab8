/*
 * Mutable pair of ints, and the no-argument constructor leaves both at 0.
 */
package com.dralevo.squaredance.api;

/**
 * Image width and height (pixels).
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
