/*
 * Callback that receives a single int result from an operation.
 */
package com.dralevo.squaredance.listener;

public interface OnDaoReturnIntListener {
    void onCallback(int ret);
}
