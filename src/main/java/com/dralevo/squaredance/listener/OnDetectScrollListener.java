/*
 * Listener with two no-argument hooks, one for downward scrolling and one for upward scrolling.
 */
package com.dralevo.squaredance.listener;

public interface OnDetectScrollListener {
    public void onDownScrolling();

    public void onUpScrolling();
}
