/*
 * Fills a list view with one row per item, highlighting the current keyword in each name and
 * reusing recycled row views. Tapping the avatar opens a coach page or live screen by play_status,
 * and tapping the toggle sends an add or cancel follow request. An inner callback applies the
 * reply to the same item object, repaints the toggle if it still shows that item, and posts an
 * EventBus event.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.ZBSearchEntityAttention;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ZBSearchAttentionAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	/**
	 * Read on each bind; set it before the list is drawn or rebound, since setKeyword alone does
	 * not redraw rows.
	 */
	private String keyword;
	private List<ZBSearchEntityAttention.ZBSearchAttentionItem> items;
	private HashMap<View, Integer> viewPositions = new HashMap<>();
	private Context context;
	/**
	 * Row of the last tapped follow button. Both callbacks only log this shared field when the reply
	 * arrives.
	 */
	private int position;
	
	/**
	 * 设置关键字
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public ZBSearchAttentionAdapter(Context mContext, List<ZBSearchEntityAttention.ZBSearchAttentionItem> items) {
		this.items = items;
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public ZBSearchEntityAttention.ZBSearchAttentionItem getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (items != null && position < items.size()) {
		}
		// Every row is type 0, matching the single type from getViewTypeCount; Android needs each
		// type below that count.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
			case 0:
				if (convertView == null) {// 加载View
					convertView = inflater.inflate(R.layout.zhibo_search_attention_item, null);
				}
				
				final ImageView icon = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
				TextView nameView = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
				final CheckBox statusView = (CheckBox) ViewCache.findViewCached(convertView, R.id.cb_status);
				final ProgressBar progress_music = (ProgressBar) ViewCache.findViewCached(convertView, R.id.progress_bar_music);
				final ImageView menban = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_mengban);
				
				final ZBSearchEntityAttention.ZBSearchAttentionItem item = items.get(position);
				
				// The keyword is whatever was last set, null until setKeyword is called.
				nameView.setText(DeviceUtils.highlightText(item.user_name, keyword));
				
				viewPositions.put(icon, position);
				
				// Replaced on every bind, so a reused icon acts on the row now shown.
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPositions.get(icon).intValue();
						Logger.d("ZhiBoSearchAdapter", "动态->直播间  无->主播页");
						// play_status 0 opens the coach page and 1 the live screen; other values
						// do nothing. The cast requires an Activity context.
						if (item.play_status == 0) {
							ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item.user_id, null, null));
						} else if (item.play_status == 1) {
							LiveNavigator.showLiveUnavailable((Activity) context, item.user_id, item.pic_path);
						}
					}
				});
				
				ImageLoader.loadRounded(context, item.pic_path, icon);
				
				if (item.play_status == 0) {
					progress_music.setVisibility(View.GONE);
					menban.setVisibility(View.GONE);
				} else {
					progress_music.setVisibility(View.VISIBLE);
					menban.setVisibility(View.VISIBLE);
				}
				//确定关注状态
				if (item.is_attent == 0) {//未关注
					// Only is_attent 0 and 1 set a background; other values keep the recycled
					// view's last one.
					statusView.setBackgroundResource(R.mipmap.btn_sousuo_jiaguanzhu);
				} else if (item.is_attent == 1) {//已关注
					statusView.setBackgroundResource(R.mipmap.icon_sousuo_yiguanzhu);
				}
				// Checked state is restored from the item because the CheckBox may be recycled;
				// the tag lets a late reply check the view still shows this item.
				statusView.setChecked(item.isChecked);
				statusView.setTag(R.id.cb_status, item);
				statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZBSearchAttentionAdapter.this.position = position;
						String userId;
						// Only is_attent 1 cancels and 0 adds; any other value sends no request.
						if (item.is_attent == 1) {//取消关注
							userId = item.user_id;
							AttentionCallback callback_del = new AttentionCallback(userId, item, statusView);
							ApiManager.getInstance().getKApi().cancelAttention(callback_del, userId);
						} else if (item.is_attent == 0) {//添加关注
							userId = item.user_id;
							AttentionCallback callback = new AttentionCallback(userId, item, statusView);
							ApiManager.getInstance().getKApi().addAttention(callback, userId);
						}
					}
				});
				break;
		}
		return convertView;
	}
	
	/**
	 * Carries the tapped item and CheckBox so the reply updates that item even if the row was
	 * scrolled and rebound meanwhile.
	 */
	private class AttentionCallback implements ResultCallback {
		public String userId;
		public CheckBox checkBox;
		public ZBSearchEntityAttention.ZBSearchAttentionItem item;
		
		public AttentionCallback(String userId, ZBSearchEntityAttention.ZBSearchAttentionItem item, CheckBox checkBox) {
			this.userId = userId;
			this.item = item;
			this.checkBox = checkBox;
		}
		
		@Override
		public void onFailure(int errorNo, String strMsg) {
			// The item stays unchanged, so the user can tap again.
			ToastUtils.showShortToast(context, R.string.network_error);
		}
		
		@Override
		public void onSuccess(int requestType, String strMsg, Object obj) {
			Logger.d("ZhiBoSearchAdapter", "add关注_result" + strMsg + "\ndata=>" + obj);
			// requestType 2017 marks the item followed, 2018 unfollowed; other types are ignored.
			// obj must be a BaseEntity for either branch.
			switch (requestType) {
				case 2017:
					BaseEntity addEntity = (BaseEntity) obj;
					if (addEntity.isSuccess()) {
						Logger.d("ZhiBoSearchAdapter", "add_pos:" + position);
						// The guard looks at the adapter list, not the item; with an empty or null
						// list is_attent stays put while isChecked still flips.
						if (items != null && items.size() > 0) {
							item.is_attent = 1;
						}
						Logger.d("ZhiBoSearchAdapter", "add:" + item.is_attent);
						// Toggled, not set: an item with is_attent 0 and isChecked false ends with
						// 1 and true after a successful add.
						item.isChecked = !item.isChecked;//自己的状态赋值
						// Identity check on the tag; if the view now shows another item only the
						// item changes and the next bind repaints it.
						if (checkBox.getTag(R.id.cb_status) == item) {
							checkBox.setBackgroundResource(R.mipmap.icon_sousuo_yiguanzhu);
							checkBox.setChecked(item.isChecked);//设置checkbox的状态
						}
						EventBus.getDefault().post(new EventEntity("zb_search_del_attention", ""));
						ToastUtils.showShortToast(context, "关注成功");
					} else {
						ToastUtils.showShortToast(context, addEntity.msg);
					}
					break;
				
				case 2018:
					BaseEntity delEntity = (BaseEntity) obj;
					if (delEntity.isSuccess()) {
						Logger.d("ZhiBoSearchAdapter", "del_pos:" + position);
						if (items != null && items.size() > 0) {
							item.is_attent = 0;
						}
						Logger.d("ZhiBoSearchAdapter", "del:" + item.is_attent);
						// Mirrors the add branch: a followed item with isChecked true ends with
						// is_attent 0 and isChecked false.
						item.isChecked = !item.isChecked;//自己的状态赋值
						if (checkBox.getTag(R.id.cb_status) == item) {
							checkBox.setBackgroundResource(R.mipmap.btn_sousuo_jiaguanzhu);
							checkBox.setChecked(item.isChecked);//设置checkbox的状态
						}
						EventBus.getDefault().post(new EventEntity("zb_search_del_attention", ""));
						ToastUtils.showShortToast(context, "取消关注成功");
					} else {
						ToastUtils.showShortToast(context, delEntity.msg);
					}
					break;
				
				default:
					break;
			}
		}
	}
}
