/*
 * Base adapter for list views. Subclasses build an item view once through createItemView and fill
 * it through bindView, while this class handles the count, lookup by position and reuse of
 * recycled views. The list is held by reference in a public field, so changes made to it appear
 * after notifyDataSetChanged.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {

    public List<T> items;
    public Context context;
    public LayoutInflater inflater;

    public GenericListAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView triggers creation. A recycled view goes straight to bindView, so
        // bindView must reset every field it sets.
        if (convertView == null) {
            convertView = createItemView(position);
        }
        bindView(convertView, items.get(position), position);

        return convertView;
    }

    public abstract View createItemView(int position);

    public abstract void bindView(View view, T t, int position);
}
