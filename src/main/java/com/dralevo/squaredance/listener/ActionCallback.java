/*
 * Callback with two outcomes, onConfirm and onCancel, for a caller to implement.
 */
package com.dralevo.squaredance.listener;

public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
