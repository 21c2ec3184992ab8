/*
 * Generic callback that passes one value of type T to onValue.
 */
package com.dralevo.squaredance.listener;

public interface ValueCallback<T> {
    void onValue(T value);
}
