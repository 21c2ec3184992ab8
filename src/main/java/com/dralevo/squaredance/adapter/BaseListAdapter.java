/*
 * Backs a list widget with a list of items of any type, leaving subclasses to decide which child
 * views to look up and how to fill them. getView inflates the layout only when no recycled view is
 * passed in, runs initHolder once for that new view and stores the holder as the view's tag. Every
 * call then runs bindHolder with the position. CommonViewHolder keeps views looked up by id, so
 * binding does not search the view tree again.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items;

	protected Context context;

	protected LayoutInflater inflater;

	private int layoutRes;

	public BaseListAdapter(Context context, List<T> items, int layoutRes) {
		this.context = context;
		this.items = items;
		this.layoutRes = layoutRes;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data exists.
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		CommonViewHolder holder;
		if (convertView == null) {
			itemView = inflater.inflate(layoutRes, null);
			holder = new CommonViewHolder(itemView);
			initHolder(holder);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			// Reads back the holder stored when the view was first inflated, so recycled views
			// must come from this adapter.
			holder = (CommonViewHolder) itemView.getTag();
		}
		bindHolder(holder, position);
		return itemView;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public abstract void initHolder(CommonViewHolder holder);

	public abstract void bindHolder(CommonViewHolder holder, int position);

	public static class CommonViewHolder {
		View itemView;
		SparseArray<View> views;

		public CommonViewHolder(View view) {
			itemView = view;
			views = new SparseArray<>();
		}

		/**
		 * Call this, typically from initHolder, before findView for the same id; SparseArray.get
		 * returns null for an id never cached.
		 */
		public void cacheView(int id) {
			views.append(id, itemView.findViewById(id));
		}

		public View findView(int id) {
			return views.get(id);
		}

		public TextView findTextView(int id) {
			return (TextView) findView(id);
		}

		public ImageView findImageView(int id) {
			return (ImageView) findView(id);
		}
	}
}
