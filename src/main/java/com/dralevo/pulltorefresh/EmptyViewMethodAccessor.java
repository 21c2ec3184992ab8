/*
 * Declares a single method that hands an implementing view its empty view.
 */
package com.dralevo.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);
}
