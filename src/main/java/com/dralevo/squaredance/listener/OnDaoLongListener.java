/*
 * Callback that receives a single long value, passed as id.
 */
package com.dralevo.squaredance.listener;

public interface OnDaoLongListener {
    void onCallback(long id);
}
