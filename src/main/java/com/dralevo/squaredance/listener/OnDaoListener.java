/*
 * Callback that receives one boolean telling whether an operation succeeded.
 */
package com.dralevo.squaredance.listener;

public interface OnDaoListener {
    void onCallback(boolean success);
}
