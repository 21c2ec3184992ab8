/*
 * Lists the names of the user's dance groups in a ListView, one text row per group, reusing
 * recycled rows and finding the name view through ViewCache. The list given to the constructor is
 * held as it is, so the count and rows follow changes to it once the adapter is notified.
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

public class MyGroupAdapter2 extends BaseAdapter {

	private Context	context;
	private List<MyGroupEntity.MyGroupItem>	groups;

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	public MyGroupAdapter2(Context context, List<MyGroupEntity.MyGroupItem> groups) {
		this.context = context;
		this.groups = groups;

	}

	@Override
	public int getCount() {
		// groups is read without a null check, so it must be non-null from construction on.
		return groups.size();
	}

	public MyGroupEntity.MyGroupItem getGroup(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_dance_group, null);
		}
		MyGroupEntity.MyGroupItem item = groups.get(position);
		final TextView nameView = (TextView) ViewCache.findViewCached(v, R.id.tv_name);
		nameView.setText(item.group_name);
		return v;
	}

}
