/*
 * Single-method callback, onSelectWXPay, with no arguments or return value.
 */
package com.dralevo.squaredance.listener;

public interface WXPayCallback {

    void onSelectWXPay();

}
