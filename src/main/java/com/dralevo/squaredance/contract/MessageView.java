/*
 * View callbacks to show a text message and to toggle loading.
 */
package com.dralevo.squaredance.contract;

public interface MessageView {
    void showMessage(String msg);

    void showLoading(boolean isShow);
}
