/*
 * Callback that delivers one boolean outcome through onResult.
 */
package com.dralevo.squaredance.listener;

public interface BooleanCallback {
    void onResult(boolean successful);
}
