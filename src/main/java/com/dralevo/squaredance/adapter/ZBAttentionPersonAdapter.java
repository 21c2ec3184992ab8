/*
 * Fills a list view with one row per item: avatar, name, a progress bar and overlay shown unless
 * play_status is 0, and a follow toggle, reusing recycled row views. Tapping the avatar opens a
 * live screen or a coach page by play_status, and tapping the toggle sends an add or cancel follow
 * request for that row's user. An inner callback receives the reply, updates the item's follow
 * fields in place, repaints the toggle if it still shows that item and posts an EventBus event.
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
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.ZBAttentionPersonEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 关注人adapter
 */
public class ZBAttentionPersonAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private Context context;
	private List<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem> items;
	/**
	 * Each icon view mapped to the row it was last bound to; a recycled icon is put again with its
	 * new row, overwriting its old entry.
	 */
	private HashMap<View, Integer> viewPositions = new HashMap<>();
	/**
	 * Row of the most recently tapped follow button. Both callbacks only log this shared field when
	 * the reply arrives.
	 */
	private int position;

	public ZBAttentionPersonAdapter(Context mContext,
			List<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem> items) {
		this.context = mContext;
		this.items = items;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ZBAttentionPersonEntity.ZhiBoAttentionPersonItem getItemAt(int position) {
		// No bounds or null check: position must lie in 0 to getCount() - 1.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a new row is inflated; a recycled convertView keeps its old contents, so every
		// field below is rebound on each call.
		if (convertView == null) {
			// 加载View
			convertView = LayoutInflater.from(context).inflate(R.layout.zhibo_attention_person_item, null);
		}

		final ImageView icon = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
		TextView nameView = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
		final CheckBox statusView = (CheckBox) ViewCache.findViewCached(convertView, R.id.cb_status);
		final ProgressBar progress_music = (ProgressBar) ViewCache.findViewCached(convertView, R.id.progress_bar_music);
		final ImageView menban = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_mengban);

		final ZBAttentionPersonEntity.ZhiBoAttentionPersonItem item = items.get(position);
		ImageLoader.loadCircle(context, item.pic_path, icon);
		nameView.setText(item.name);
		viewPositions.put(icon, position);

		// A new listener replaces the previous one on each bind, so a reused icon opens the item
		// now shown, not the one it held before.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int pos = viewPositions.get(icon);
				Logger.d("ZhiBoAttentionPersonAdapter", "position=>" + pos);
				// play_status 1 opens the live screen and 0 the coach page; any other value does
				// nothing. The cast needs the adapter to have been built with an Activity context.
				if (item.play_status == 1) {
					Logger.d("ZhiBoAttentionPersonAdapter", "动态->直播间  无->主播页");
					//打开直播间
					LiveNavigator.showLiveUnavailable((Activity) context, item.user_id, item.pic_path);
				} else if (item.play_status == 0) {
					ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item.user_id, null, null));
				}
			}
		});

		if (item.play_status == 0) {
			progress_music.setVisibility(View.GONE);
			menban.setVisibility(View.GONE);
		} else {
			progress_music.setVisibility(View.VISIBLE);
			menban.setVisibility(View.VISIBLE);
		}

		// The signed-in user's own row gets no follow toggle; equals is called on item.user_id, so
		// it must be non-null.
		if (item.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
			//自己
			statusView.setVisibility(View.GONE);
		} else {//其他人
			statusView.setVisibility(View.VISIBLE);

			//确定关注状态
			if (item.is_attent == 0) {//未关注
				statusView.setBackgroundResource(R.mipmap.btn_sousuo_jiaguanzhu);
			} else if (item.is_attent == 1) {//已关注
				statusView.setBackgroundResource(R.mipmap.icon_sousuo_yiguanzhu);
			}
			statusView.setChecked(item.isChecked);
			// The item is tagged on the CheckBox so a late reply can tell whether this view still
			// shows it.
			statusView.setTag(R.id.cb_status, item);
			Logger.d("ZhiBoAttentionPersonAdapter", "user_id--" + item.user_id);
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (item.user_id.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
						ToastUtils.showLongToast(context, "不能关注自己！");
					} else {
						ZBAttentionPersonAdapter.this.position = position;
						Logger.d("ZhiBoAttentionPersonAdapter", "setOnClickListener--" + ZBAttentionPersonAdapter.this.position);
						String userId;
						// is_attent 1 sends a cancel request; any other value, including 0, sends
						// an add request. The item and view are handed to the callback, not the
						// row number.
						if (item.is_attent == 1) {//取消关注
							userId = item.user_id;
							AttentionCallback callback_del = new AttentionCallback(userId, item, statusView);
							ApiManager.getInstance().getKApi().cancelAttention(callback_del, userId);
						} else {//添加关注
							userId = item.user_id;
							AttentionCallback callback = new AttentionCallback(userId, item, statusView);
							ApiManager.getInstance().getKApi().addAttention(callback, userId);
						}
						Logger.d("ZhiBoAttentionPersonAdapter", "setOnClickListener01--" + ZBAttentionPersonAdapter.this.position);

					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the tapped item and button so the reply updates that row's button even after
	 * scrolling. is_attent is set on that same item.
	 */
	private class AttentionCallback implements ResultCallback {
		public String userId;
		public CheckBox checkBox;
		public ZBAttentionPersonEntity.ZhiBoAttentionPersonItem item;

		public AttentionCallback(String userId, ZBAttentionPersonEntity.ZhiBoAttentionPersonItem item, CheckBox checkBox) {
			this.userId = userId;
			this.item = item;
			this.checkBox = checkBox;
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// Nothing on the item or view changes, so a failed request leaves the toggle as it was
			// and the user can tap again.
			ToastUtils.showShortToast(context, R.string.network_error);
		}

		@Override
		public void onSuccess(int requestType, String strMsg, Object obj) {
			Logger.d("ZhiBoAttentionPersonAdapter", "add关注_result" + strMsg + "\ndata=>" + obj);
			// The reply's requestType selects the branch: 2017 marks the item followed and 2018
			// unfollowed; any other type is ignored.
			switch (requestType) {
				case 2017:
					Logger.d("ZhiBoAttentionPersonAdapter", "add关注_result" + strMsg + "\ndata=>" + obj);
					BaseEntity addEntity = (BaseEntity) obj;
					if (addEntity.isSuccess()) {
						Logger.d("ZhiBoAttentionPersonAdapter", "add_pos:" + position);
						// The guard checks the adapter list, not the item; with an empty or null
						// list the item's is_attent stays unchanged while isChecked still flips.
						if (items != null && items.size() > 0) {
							item.is_attent = 1;
						}
						Logger.d("ZhiBoAttentionPersonAdapter", "add:" + item.is_attent);
						// isChecked is toggled, not set: an unfollowed item with isChecked false
						// becomes is_attent 1 and isChecked true after a successful add.
						item.isChecked = !item.isChecked;//自己的状态赋值
						// Identity check against the tag: if the view was recycled for another row
						// meanwhile, only the item changes and the next bind shows it.
						if (checkBox.getTag(R.id.cb_status) == item) {
							checkBox.setBackgroundResource(R.mipmap.icon_sousuo_yiguanzhu);
							checkBox.setChecked(item.isChecked);//设置checkbox的状态
						}
						EventBus.getDefault().post(new EventEntity("zb_search_del_attention", ""));
						ToastUtils.showShortToast(context, "添加关注成功");
					} else {
						ToastUtils.showShortToast(context, addEntity.msg);
					}
					break;

				case 2018:
					Logger.d("ZhiBoAttentionPersonAdapter", "del关注_result" + strMsg + "\ndata=>" + obj);
					BaseEntity delEntity = (BaseEntity) obj;
					if (delEntity.isSuccess()) {
						Logger.d("ZhiBoAttentionPersonAdapter", "del_pos:" + position);
						if (items != null && items.size() > 0) {
							item.is_attent = 0;
						}
						Logger.d("ZhiBoAttentionPersonAdapter", "del:" + item.is_attent);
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
