// Stand-in for advrecyclerview's RecyclerViewAdapterUtils (not served by a registry); written
// for this app, called members only.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class RecyclerViewAdapterUtils {

    private RecyclerViewAdapterUtils() {
    }

    /** The view holder of the list row that contains the view, or null when it is in none. */
    public static RecyclerView.ViewHolder getViewHolder(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof RecyclerView)) {
            return null;
        }
        return ((RecyclerView) parent).getChildViewHolder(child);
    }
}
