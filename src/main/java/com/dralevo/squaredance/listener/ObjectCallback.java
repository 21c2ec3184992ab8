/*
 * Callback that passes one untyped Object, which the receiver must cast.
 */
package com.dralevo.squaredance.listener;

public interface ObjectCallback {
    void onObjectValue(Object value);
}
