/*
 * Callback with two completion signals, one bare and one carrying a string.
 */
package com.dralevo.squaredance.listener;

public interface MessageCallback {
    void onFinished();

    void onFinishedWithResult(String result);
}
