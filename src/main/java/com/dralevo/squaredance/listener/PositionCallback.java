/*
 * Callback that reports an int index as either selected or removed.
 */
package com.dralevo.squaredance.listener;

public interface PositionCallback {
    void onPositionSelected(int index);

    void onPositionRemoved(int index);
}
