package com.dralevo.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for a grouped list: adjacent items with the same getHeaderId form a group; each group has the header from getHeaderView above it
 */
public interface StickyHeaderAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
