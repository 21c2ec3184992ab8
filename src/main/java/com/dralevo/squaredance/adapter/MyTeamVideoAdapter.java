/*
 * Shows the first few videos of a group, each as a thumbnail plus name. GenericListAdapter calls
 * createItemView to inflate a row and bindView to fill it.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class MyTeamVideoAdapter extends GenericListAdapter<GroupDetailEntity.GroupVideoItem> {
	private LinearLayout.LayoutParams linearParams;

	public MyTeamVideoAdapter(Context mContext, List<GroupDetailEntity.GroupVideoItem> datas) {
		super(mContext, datas);
	}

	@Override
	public int getCount() {
		// Caps the row count at four: six videos give 4 rows, two give 2. items must not be null.
		return (items.size() <= 4 ? items.size() : 4);
	}

	@Override
	public void bindView(View convertView, GroupDetailEntity.GroupVideoItem item, int position) {
		ImageView imageView = ViewCache.findViewCached(convertView, R.id.video_pic);
		TextView tv_name = ViewCache.findViewCached(convertView, R.id.video_name);
		tv_name.setText(item.video_name);
		// No display options are passed, so the loader's default options apply.
		ImageLoader.getInstance().displayImage(item.pic_path, imageView);
	}

	@Override
	public View createItemView(int position) {
		return inflater.inflate(R.layout.adapter_my_team_video, null);
	}

}
