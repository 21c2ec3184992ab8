/*
 * Generic callback that receives exactly one result of type T.
 */
package com.dralevo.squaredance.listener;

public interface OnDaoTListener<T> {
	void onCallback(T t);
}
