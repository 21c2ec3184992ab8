/*
 * Fills playback rows for a list view from a list of home video items. Each row shows a cover
 * image, a time text, a viewer count, a host name and a title. Rows are inflated only when no
 * recycled view is passed in, and their children are fetched through ViewCache. setItems replaces
 * the list and refreshes, ignoring null.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class HomeBackVideoAdapter extends BaseAdapter {
	private List<HomeVideoEntity.HomeBackVideoItem> items = new ArrayList<HomeVideoEntity.HomeBackVideoItem>();
	private Context context;
	private LayoutInflater inflater;

	public HomeBackVideoAdapter(Context context, List<HomeVideoEntity.HomeBackVideoItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The field starts as an empty ArrayList, so this condition always holds and the given
		// list is stored even when it is null; getCount then reports 0.
		if (this.items != null) {
			this.items = items;
		}
	}

	public void setItems(List<HomeVideoEntity.HomeBackVideoItem> items) {
		// A null list is ignored, so the current rows stay and no refresh is requested.
		if (items == null) {
			return;
		}
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Indexes the list directly, so any position outside 0 to getCount() - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public HomeVideoEntity.HomeBackVideoItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view keeps whatever the previous item showed, which is why each text field
		// below is set on every call, including an empty string when there is no value.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.playback_item, null);
		}
		ImageView ivPic = (ImageView) ViewCache.findViewCached(view, R.id.iv_pic);
		TextView tvBack = (TextView) ViewCache.findViewCached(view, R.id.tv_back);
		TextView tvTime = (TextView) ViewCache.findViewCached(view, R.id.tv_time);
		TextView tvPersonCount = (TextView) ViewCache.findViewCached(view, R.id.tv_person_count);
		TextView tvName = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
		TextView tvTeachCount = (TextView) ViewCache.findViewCached(view, R.id.tv_teach_count);
		HomeVideoEntity.HomeBackVideoItem item = items.get(position);
		ImageLoader.loadHead(context, item.cover_pic, ivPic);
		// create_time must be a numeric string, or Long.parseLong throws NumberFormatException.
		// When it is empty, the time text is cleared.
		if ((!TextUtils.isEmpty(item.create_time))) {
			tvTime.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.create_time)));
		} else {
			tvTime.setText("");
		}
		// The same applies to the count: an empty value clears the text.
		if (!TextUtils.isEmpty(item.watch_count)) {
			tvPersonCount.setText(item.watch_count + "人看过");
		} else {
			tvPersonCount.setText("");
		}
		tvName.setText(item.lord_name);
		tvTeachCount.setText(item.video_title);
		return view;
	}

}
