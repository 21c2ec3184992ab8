/*
 * Adapts a list of playback video items to list rows showing a cover, a formatted time, a viewer
 * count, a host name and a title. getView reuses the recycled view when one is passed, inflates
 * the playback_item_ layout otherwise, and looks up children through ViewCache. The list is fixed
 * at construction, because no method here replaces it.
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
import com.dralevo.squaredance.entity.PlayBackVideoEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class PlaybackVideoAdapter extends BaseAdapter{

	private List<PlayBackVideoEntity.PlayBackVideoItem> items = new ArrayList<PlayBackVideoEntity.PlayBackVideoItem>();
	private Context context;
	private LayoutInflater inflater;
	
	public PlaybackVideoAdapter(Context context,List<PlayBackVideoEntity.PlayBackVideoItem> items){
		this.context=context;
		this.inflater=LayoutInflater.from(this.context);
		// The field is already an empty ArrayList, so this test always passes and the constructor
		// argument, null or not, becomes the backing list.
		if (this.items != null) {
			this.items = items;
		}
		
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * No bounds check: callers must pass a position below getCount().
	 */
	public PlayBackVideoEntity.PlayBackVideoItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflation happens only for a fresh row; reused rows are fully refilled below so no text
		// from an earlier item remains.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.playback_item_,
					null);
		}
		ImageView ivPic = (ImageView) ViewCache.findViewCached(view, R.id.iv_pic);
		TextView tvBack = (TextView) ViewCache.findViewCached(view, R.id.tv_back);
		TextView tvTime = (TextView) ViewCache.findViewCached(view, R.id.tv_time);
		TextView tvPersonCount = (TextView) ViewCache.findViewCached(view, R.id.tv_person_count);
		TextView tvName = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
		TextView tvTeachCount = (TextView) ViewCache.findViewCached(view, R.id.tv_teach_count);
		PlayBackVideoEntity.PlayBackVideoItem item = items.get(position);
		ImageLoader.loadHead(context, item.cover_pic, ivPic);
		// create_time must be numeric, or Long.parseLong throws. An empty value clears the reused
		// view's earlier text, and so does an empty watch count below.
		if ((!TextUtils.isEmpty(item.create_time))) {
			tvTime.setText(DateUtil
					.getDanceCircleShowTime(Long.parseLong(item.create_time)));
		} else {
			tvTime.setText("");
		}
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
