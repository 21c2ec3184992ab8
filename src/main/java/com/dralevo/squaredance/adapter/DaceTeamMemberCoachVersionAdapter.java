/*
 * Works like the plain member grid but ends with two control cells: an add icon using the coach
 * layout, then a sub icon. That leaves room for at most four avatars in the six cells. All cells
 * share one square LayoutParams computed from the screen width. Three view types keep recycled
 * avatar, add and sub views separate.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class DaceTeamMemberCoachVersionAdapter extends BaseAdapter {
	private List<GroupDetailEntity.GroupMenberItem> mData;
	private LayoutInflater mInflater;
	private Context context;
	private LinearLayout.LayoutParams linearParams;

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the sub icon and the one before it is the add icon. With 2 members
		// the count is 4: positions 0 and 1 are avatars, 2 is add and 3 is sub. With no members
		// only the two icons appear.
		if (position == getCount() - 1) {
			return 2;
		}
		if (position == getCount() - 2) {
			return 1;
		}
		return 0;
	}

	public DaceTeamMemberCoachVersionAdapter(Context context,
			List<GroupDetailEntity.GroupMenberItem> memberItems) {
		this.context = context;
		this.mData = memberItems;
		mInflater = LayoutInflater.from(context);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same sizing as the member grid: the context must be an Activity, and the width minus 98
		// dp is divided into six equal cells.
		final int delta = DeviceUtils.getActivityScreenWidth((Activity) context)
				- DeviceUtils.dpToPx(context, 98);
		final int cellSize = delta / 6;
		linearParams.width = cellSize;
		linearParams.height = cellSize;

	}

	@Override
	public int getCount() {
		// Members plus the two icons, capped at six. For example, 10 members give 6 cells with 4
		// avatars.
		return mData.size() + 2 > 6 ? 6 : mData.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final GroupDetailEntity.GroupMenberItem entity;
		View convertView = contentView;
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dance_team_item, null);
			}

			// Type 0 positions are below count - 2, which never exceeds the member count, so this
			// index is inside mData.
			entity = mData.get(position);
			final ImageView ivAvatar = ViewCache.findViewCached(convertView,
					R.id.iv_avatar);
			ivAvatar.setLayoutParams(linearParams);
			ImageLoader.getInstance().displayImage(entity.avatar_address,
					ivAvatar, MyApplication.getInstance().getHeadOptions());

			break;
		case 1:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dance_team_item_add_icon_coach, null);
			}
			View linearLayout = ViewCache.findViewCached(convertView,
					R.id.layout_content);
			linearLayout.setLayoutParams(linearParams);
			break;
		case 2:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dance_team_item_sub_icon, null);
			}
			// Both icon layouts are sized through the same layout_content id.
			View subIcon = ViewCache.findViewCached(convertView,
					R.id.layout_content);
			subIcon.setLayoutParams(linearParams);
			break;
		default:
			break;
		}

		return convertView;
	}

}
