package com.dralevo.view;

/**
 * Package-private, so only types in com.dralevo.view can use it.
 */
interface OnRotateListener {
    void onRotate(float x, float y, float z);
}
