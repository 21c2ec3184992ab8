/*
 * Callback that receives a single untyped Object result from an operation.
 */
package com.dralevo.squaredance.listener;

public interface OnDaoReturnObjListener {
	void onCallback(Object obj);
}
