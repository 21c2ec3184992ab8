/*
 * Generic callback that hands a loaded List of T to onListLoaded.
 */
package com.dralevo.squaredance.listener;

import java.util.List;

public interface ListCallback<T> {
    void onListLoaded(List<T> list);
}
