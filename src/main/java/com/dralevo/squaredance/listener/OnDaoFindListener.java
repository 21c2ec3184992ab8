/*
 * Generic callback that receives a list of results of type T.
 */
package com.dralevo.squaredance.listener;

import java.util.List;

public interface OnDaoFindListener<T> {
	void onCallback(List<T> list);
}
