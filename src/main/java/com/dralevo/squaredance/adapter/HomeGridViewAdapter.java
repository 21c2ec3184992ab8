/*
 * Supplies a grid of four dance-type cells, each inflated from the item layout with its icon and
 * title views looked up. getCount rebuilds a list of four placeholder drawable ids and returns its
 * size, while getView fills in nothing and getItem returns null.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context context;
    private List<Integer> imageList;

    public HomeGridViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is rebuilt on every call, so the count is always four and imageList exists only
        // after the first getCount.
        imageList = new ArrayList<>();
        imageList.add(R.drawable.noicon);
        imageList.add(R.drawable.noicon);
        imageList.add(R.drawable.noicon);
        imageList.add(R.drawable.noicon);
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a reused cell keeps whatever it
        // already shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dance_type, null);
        }
        ImageView ivIcon = ViewCache.findViewCached(convertView, R.id.iv_dance_type_icon);
        TextView tvtitle = ViewCache.findViewCached(convertView, R.id.tv_dance_type_title);

        return convertView;
    }
}
