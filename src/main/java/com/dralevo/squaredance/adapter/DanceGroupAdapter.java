/*
 * Lists the user's dance groups, one row per item, showing its group_name in team_name_tv. It
 * reuses recycled rows and finds the text view through ViewCache.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class DanceGroupAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as given. It must not be null, since getCount calls size() on it.
	 */
	private List<MyGroupEntity.MyGroupItem> myGroupItems;
	public DanceGroupAdapter(Context context, List<MyGroupEntity.MyGroupItem> myGroupItems) {
		this.context = context;
		this.myGroupItems = myGroupItems;
	}

	@Override
	public int getCount() {
		return myGroupItems.size();
	}

	@Override
	public MyGroupEntity.MyGroupItem getItem(int position) {
		return myGroupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.dance_group_item, null);

		}
		// The name is set on every bind so a recycled row never keeps the previous group's name.
		MyGroupEntity.MyGroupItem groupItem = myGroupItems.get(position);

		TextView textView = ViewCache.findViewCached(convertView, R.id.team_name_tv);
		textView.setText(groupItem.group_name);
		return convertView;
	}
}
