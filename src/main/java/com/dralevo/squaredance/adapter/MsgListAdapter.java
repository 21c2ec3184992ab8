/*
 * Binds message entries to list rows, recycling row views and looking up their children through
 * ViewCache. Each row shows the entry's nickname, content and time, the logged-in user's avatar,
 * and a summary picture. Images load through ImageLoader, and the summary picture's options cache
 * in memory and on disk. Tapping the summary picture shows a toast with the row position and opens
 * ImagePagerActivity with a one-item list holding right_pic. setDatas swaps in a new list and
 * redraws.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.FileImageInfo;
import com.dralevo.squaredance.entity.MsgListEntity;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {

	private List<MsgListEntity.MsgListItem> datas;
	/**
	 * One placeholder drawable covers all three cases: empty URI, failed load and loading in
	 * progress.
	 */
	private final DisplayImageOptions options;
	private ArrayList<FileImageInfo> imageItem;
	Context context;
	/**
	 * Keyed by row view instance, so when a view is recycled its entry is overwritten with the
	 * newest position.
	 */
	HashMap<View, Integer> map = new HashMap<View, Integer>();

	public MsgListAdapter(Context mContext, List<MsgListEntity.MsgListItem> datas) {
		this.context = mContext;
		this.datas = datas;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ap00049).showImageOnFail(R.drawable.ap00049)
				.showImageOnLoading(R.drawable.ap00049).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still expect a non-null list.
		return (datas != null) ? datas.size() : 0;
	}

	/**** 获取原始集合 */
	public List<MsgListEntity.MsgListItem> getDatas() {
		return datas;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated only for a fresh row; recycled views reuse their already cached children.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_msg_list_item, null);
		}
		ImageView left_head = ViewCache.findViewCached(convertView, R.id.left_head);
		TextView txt_nickname = ViewCache.findViewCached(convertView, R.id.txt_nickname);
		ImageView rightPic = ViewCache.findViewCached(convertView, R.id.right_big);
		TextView txt_content = ViewCache.findViewCached(convertView, R.id.txt_content);
		TextView txt_time = ViewCache.findViewCached(convertView, R.id.txt_time);
		ImageView summery_pic = ViewCache.findViewCached(convertView, R.id.summery_pic);
		MsgListEntity.MsgListItem item = datas.get(position);
		txt_nickname.setText(item.nick_name);
		txt_content.setText(item.content);
		txt_time.setText(item.time);
		map.put(summery_pic, position);
		summery_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per binding, so the toast shows the row this listener was
				// attached for.
				ToastUtils.showLongToast(context, "位置为map：" + position);
				List<String> strings = new ArrayList<>();
				// Reads the right_pic field at click time, which holds whatever value the latest
				// getView call assigned.
				strings.add(right_pic);
				ImagePagerActivity.start(context, (ArrayList<String>) strings, position);
			}
		});
		// Taken from stored user info rather than the item, so every row shows the same avatar.
		avatar_address = SPEngine.getSPEngine().getUserInfo().getAvatar_address();
		ImageLoader.getInstance().displayImage(avatar_address, left_head,
				MyApplication.getInstance().getImageOptions());
		right_pic = "http://images.example/images/sample.png?w=960&h=1280";
		ImageLoader.getInstance().displayImage(right_pic, summery_pic, options);
		return convertView;
	}

	private void SeeBigPic(int position) {
		ArrayList<String> imgs = new ArrayList<String>();
		imageItem = new ArrayList<FileImageInfo>();
		if (imageItem.size() != 0) {
			for (int i = 0; i < imageItem.size() - 1; i++) {
				imgs.add("file://" + imageItem.get(i).filePath);
			}
		}

		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("imgs", imgs);
		intent.putExtra("position", position);
		context.startActivity(intent);

	}

	String right_pic;
	private String avatar_address;

	/**
	 * Keeps the caller's list reference rather than copying it, then notifies the list view to
	 * redraw.
	 */
	public void setDatas(List<MsgListEntity.MsgListItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
}
