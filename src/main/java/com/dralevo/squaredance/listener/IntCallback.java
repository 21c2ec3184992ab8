/*
 * Callback that delivers a single int value through onIntValue.
 */
package com.dralevo.squaredance.listener;

public interface IntCallback {
    void onIntValue(int value);
}
