/*
 * Callback that delivers a single long value through onLongValue.
 */
package com.dralevo.squaredance.listener;

public interface LongCallback {
    void onLongValue(long value);
}
