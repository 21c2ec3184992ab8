/*
 * Fills a row of up to six square cells for a dance team: member avatars loaded as circles, with
 * the last cell always taken by a "more" layout. Both cell kinds share one LayoutParams sized in
 * the constructor from the activity's screen width, so the cells fit six across.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class TeamMemberAdapter2 extends BaseAdapter {

	private Context			context;
	private List<GroupDetailEntity.GroupMenberItem>	members;
	private LayoutInflater	inflater;
	private LinearLayout.LayoutParams itemParams;

	public TeamMemberAdapter2(Context context, List<GroupDetailEntity.GroupMenberItem> members) {
		this.context = context;
		this.members = members;
		this.inflater = LayoutInflater.from(context);
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width left after a 98dp allowance, split six ways and used for both width and height;
		// e.g. a 1080px screen where 98dp equals 294px gives 131px cells. The context must be an
		// Activity for the cast.
		int width = (DeviceUtils.getActivityScreenWidth(((Activity) context)) - DeviceUtils.dpToPx(context, 98.0F)) / 6;
		itemParams.width = width;
		itemParams.height = width;
	}

	@Override
	public int getCount() {
		// Capped at six cells however many members there are.
		return members.size() > 6 ? 6 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The last cell is the "more" cell, so with 6 or more members only five avatars show; with
		// 3 members positions 0 and 1 are avatars and 2 is "more".
		return position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		switch (getItemViewType(position)) {
		case 0:
			v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.item_dace_team_member_adapter, null);
			}

			ImageView ivIcon = (ImageView) ViewCache.findViewCached(v, R.id.iv_icon);
			ImageLoader.loadCircle(context, members.get(position).avatar_address, ivIcon);
			ivIcon.setLayoutParams(itemParams);

			break;
		case 1:
			v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.item_dace_team_member_adapter2, null);
			}
			View rlMore = ViewCache.findViewCached(v, R.id.rl_more);
			rlMore.setLayoutParams(itemParams);
			break;
		}

		return v;
	}

}
