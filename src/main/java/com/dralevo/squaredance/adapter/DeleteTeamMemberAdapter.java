/*
 * Shows team members as rows with an avatar, a nickname with the search text highlighted, and a
 * checkbox whose state lives in each item's isCheck field. Tapping a row flips isCheck and updates
 * the box at once. Because getView always resets the box from the item, selections stay with their
 * members when row views are reused. Callers read the choices back through getDatas. setDatas
 * swaps the list and redraws, while setSearchText only stores the text, so new highlighting
 * appears on the next redraw.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity.SeeTeamMemberItem;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.HashMap;
import java.util.List;

/**
 * 移除成员的适配器
 * 
 */
public class DeleteTeamMemberAdapter extends BaseAdapter {
	// 高亮
	private String searchText;
	HashMap<View, Integer> map = new HashMap<View, Integer>();
	private static final String TAG = "DeleteTeamMemberAdapter";

	private final LayoutInflater mInflater;
	private Context context;
	private List<SeeTeamMemberItem> datas;
	boolean[] flags;
	/**
	 * Built once and shared by every row, so all avatar loads use the same placeholder and caching
	 * rules.
	 */
	private final DisplayImageOptions options;

	/**
	 * Instantiates a new Delete team member adapter.
	 * 
	 * @param datas
	 *            the datas
	 */
	public DeleteTeamMemberAdapter(Context context, List<SeeTeamMemberItem> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_user_avatar)
				// 设置图片加载错误的时候显示的图片
				.showImageOnFail(R.drawable.default_user_avatar)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_user_avatar)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.build();//构建完成
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list never asks for an item from it.
		return datas != null ? datas.size() : 0;
	}

	/**
	 * Gets datas.
	 * 
	 * @return the datas
	 */
	public List<SeeTeamMemberItem> getDatas() {
		return datas;
	}

	/**
	 * Gets flags.
	 * 
	 * @return the flags
	 */
	public boolean[] getFlags() {
		return flags;
	}

	@Override
	public SeeTeamMemberItem getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_remove_team_member, null);
		}
		final CheckBox box = ViewCache.findViewCached(convertView, R.id.cb_choice);

		View root = ViewCache.findViewCached(convertView, R.id.ll_choice);
		ImageView ivAvatar = ViewCache.findViewCached(convertView, R.id.iv_avatar);
		TextView tv_nick_name = ViewCache.findViewCached(convertView, R.id.tv_nick_name);
		final SeeTeamMemberItem item = datas.get(position);
		// The box is reset from the model before the listener is attached, so a reused row never
		// shows the previous member's tick.
		box.setChecked(item.isCheck);
		// A fresh listener is set on every bind and replaces the old one, so it holds this
		// position's item and box rather than those of an earlier bind of the same view.
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The model is flipped first and the box is then set from it, so the item stays
				// the only source of the selection.
				item.isCheck = !item.isCheck;
				box.setChecked(item.isCheck);
			}
		});
		//		Note: 处理name高亮
		tv_nick_name.setText(DeviceUtils.highlightText(item.nick_name, searchText));
		// 网络图片的String类型的URI
		ImageLoader.getInstance().displayImage(item.avatar_address, ivAvatar, options);
		return convertView;
	}

	/**
	 * 刷新列表
	 * 
	 * @param position
	 */
	public void setCheckBox(int position) {
		// The position argument is not used, and every visible row is rebound.
		notifyDataSetChanged();
	}

	/**
	 * Sets datas.
	 * 
	 * @param datas
	 *            the datas
	 */
	public void setDatas(List<SeeTeamMemberItem> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	/**
	 * @param searchText
	 *            要设置的 searchText
	 */
	public void setSearchText(String searchText) {
		// No redraw happens here, so callers must refresh the list for the highlight to change.
		this.searchText = searchText;
	}

}
