/*
 * Fills a grid with at most six equal square cells: member avatars, then one add-icon cell in the
 * last position. The constructor derives a single cell size from the screen width, and every cell
 * shares that one LayoutParams object. getItemViewType marks the last position as type 1, so
 * getView inflates the add layout there and the avatar layout elsewhere.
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

public class DaceTeamMemberAdapter extends BaseAdapter {
	private List<GroupDetailEntity.GroupMenberItem> mData;
	private LayoutInflater mInflater;
	private Context context;
	private LinearLayout.LayoutParams linearParams;

	public DaceTeamMemberAdapter(Context context,
			List<GroupDetailEntity.GroupMenberItem> memberItems) {
		this.context = context;
		this.mData = memberItems;
		mInflater = LayoutInflater.from(context);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The context must be an Activity or this cast throws. The width left after 98 dp is split
		// into six. For example, if the screen is 1080 px and 98 dp converts to 294 px, delta is
		// 786 and each cell is 131 px square.
		int delta = DeviceUtils.getActivityScreenWidth((Activity) context)
				- DeviceUtils.dpToPx(context, 98);
		int cellSize = delta / 6;
		linearParams.width = cellSize;
		linearParams.height = cellSize;

	}

	@Override
	public int getCount() {
		// The count is capped at six and the last cell is the add icon, so with n members
		// min(n, 5) avatars appear. For example, 3 members show 3.
		return mData.size() + 1 > 6 ? 6 : mData.size() + 1;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// Two view types keep recycled avatar and add views apart, so a non-null contentView
			// already has the matching layout.
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.dance_team_item,
						null);
			}

			ImageView ivAvatar = ViewCache.findViewCached(contentView, R.id.iv_avatar);
			// Avatar positions are below min(n, 5), so this index is inside mData.
			GroupDetailEntity.GroupMenberItem entity = mData.get(position);
			ImageLoader.getInstance().displayImage(entity.avatar_address,
					ivAvatar, MyApplication.getInstance().getHeadOptions());
			ivAvatar.setLayoutParams(linearParams);
			break;
		case 1:
			if (contentView == null) {
				contentView = mInflater.inflate(
						R.layout.dance_team_item_add_icon, null);
			}
			View linearLayout = ViewCache.findViewCached(contentView,
					R.id.layout_content);
			linearLayout.setLayoutParams(linearParams);
			break;
		default:
			break;
		}

		return contentView;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 members the count is 4 and position 3 is the add cell. With 7 members the count
		// stays 6 and position 5 becomes the add cell.
		if (position == getCount() - 1) {
			return 1;
		}
		return 0;
	}
}
