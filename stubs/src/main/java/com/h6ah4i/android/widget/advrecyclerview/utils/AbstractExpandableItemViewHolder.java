// Stand-in for advrecyclerview's AbstractExpandableItemViewHolder (not served by a registry): a
// plain RecyclerView.ViewHolder base for group and child rows; written for this app.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractExpandableItemViewHolder extends RecyclerView.ViewHolder {

    public AbstractExpandableItemViewHolder(View itemView) {
        super(itemView);
    }
}
