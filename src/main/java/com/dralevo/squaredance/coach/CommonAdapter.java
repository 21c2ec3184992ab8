/*
 * A base class for ListView adapters that builds one view holder per inflated row and reuses it
 * through the view tag. getView inflates layoutId only when no recycled view is given, then calls
 * initViews once for the new holder and convert on every bind. Subclasses must call cacheView in
 * initViews for each id they later fetch with findView or getTextView, because the holder only
 * returns views it has cached.
 */
package com.dralevo.squaredance.coach;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    protected List<T> items;

    private int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this does not guard against a null items list.
        return items.get(position);
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;

        // A recycled view is assumed to carry a CommonViewHolder tag set by this method; any other
        // tag fails the cast.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new CommonViewHolder(convertView);
            initViews(holder);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        convert(holder, position);
        return convertView;
    }

    public abstract void initViews(CommonViewHolder holder);



    public abstract void convert(CommonViewHolder holder, int position);


    public static class CommonViewHolder {
        View rootView;

        /**
         * Views are keyed by resource id; ids that were never cached give null from findView.
         */
        SparseArray<View> views;

        public CommonViewHolder(View rootView) {
            this.rootView = rootView;
            views = new SparseArray<View>();
        }

        public View findView(int resId){
            return views.get(resId);
        }

        public void cacheView(int resId){
            // The findViewById lookup happens once here, so later finds during binding avoid
            // searching the view tree.
            views.append(resId,rootView.findViewById(resId));
        }

        /**
         * The cast fails if the cached view for that id is not a TextView.
         */
        public TextView getTextView(int resId){
            return (TextView) findView(resId);
        }
    }

}
