/*
 * Shows nearby users who can be invited to a team. Users already invited or joined get a status
 * layout, and everyone else gets an operate layout with an invite button. Each row's NearUserItem
 * is stored as the button's tag, so the shared InviteNearUserAdapterApplyClickListener can send
 * the invite with groupId, which is set through setGroupId. After a successful reply, the callback
 * sets group_status to 1 and redraws, and getItemViewType then moves that row to the status
 * layout.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.NearUserListEntity.NearUserItem;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class InviteNearUserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context mContext;

	private static final int VIEW_TYPE_STATUS = 0;
	private static final int VIEW_TYPE_OPERATE = 1;

	private List<NearUserItem> datas;
	/**
	 * The click listener compares the button text with the same "邀请" literal as OPER_DESC_INVITE,
	 * so changing one without the other stops invites being sent.
	 */
	final String STATUS_JOINED = "已加入";
	final String STATUS_INVITED = "已邀请";
	final String OPER_DESC_INVITE = "邀请";
	InviteNearUserAdapterApplyClickListener applyClickListener;
	String groupId;

	public InviteNearUserAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		applyClickListener = new InviteNearUserAdapterApplyClickListener(this);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	public List<NearUserItem> getDatas() {
		return datas;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		NearUserItem item = datas.get(position);
		int groupStatus = item.group_status;
		// group_status 1 (invited) and 2 (joined) get the status row. Every other value, including
		// 0, gets the invite button.
		int itemType = 1;
		if (groupStatus == 1) {
			itemType = VIEW_TYPE_STATUS;
		} else if (groupStatus == 2) {
			itemType = VIEW_TYPE_STATUS;
		} else {
			itemType = VIEW_TYPE_OPERATE;
		}
		return itemType;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int itemViewType = getItemViewType(position);
		TextView applyToJoin = null;

		// Only freshly inflated operate rows get the click listener here. Recycled rows keep the
		// listener from their first bind, because views are recycled per type.
		if (convertView == null) {

			switch (itemViewType) {
			case VIEW_TYPE_STATUS:
				convertView = mInflater.inflate(R.layout.item_invite_near_user_status, null);
				break;
			case VIEW_TYPE_OPERATE:
				convertView = mInflater.inflate(R.layout.item_invite_near_user_operate, null);
				applyToJoin = (TextView) ViewCache.findViewCached(convertView, R.id.tv_oper);
				applyToJoin.setOnClickListener(applyClickListener);
				break;
			}

		}

		// 通用控件
		RoundedImageView headImg = (RoundedImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
		TextView userNickname = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);

		TextView tv_status = null;
		if (itemViewType == VIEW_TYPE_STATUS) {
			tv_status = (TextView) ViewCache.findViewCached(convertView, R.id.tv_status);
		}

		// A recycled operate row skipped the switch, so its button is looked up here.
		if (applyToJoin == null && itemViewType == VIEW_TYPE_OPERATE) {
			applyToJoin = (TextView) ViewCache.findViewCached(convertView, R.id.tv_oper);
		}

		NearUserItem info = datas.get(position);

		userNickname.setText(info.nick_name);
		// avatar_address is passed through UrlUtils.parseMyUrl before the image is loaded.
		String imageUrl = UrlUtils.parseMyUrl(info.avatar_address);
		ImageLoader.getInstance().displayImage(imageUrl, headImg, MyApplication.getInstance().getHeadOptions());

		if (tv_status != null) {
			// Status rows only hold 1 or 2 here, because getItemViewType sends every other value
			// to the operate layout.
			if (info.group_status == 2) { // 已加入
				tv_status.setText(STATUS_JOINED);
			} else if (info.group_status == 1) { // 已邀请
				tv_status.setText(STATUS_INVITED);
			}
		}

		if (applyToJoin != null) {
			applyToJoin.setText(OPER_DESC_INVITE);
			// The whole item is tagged rather than a position, so the listener acts on that object
			// even if the list changes.
			applyToJoin.setTag(info);
		}

		return convertView;
	}

	public void setDatas(List<NearUserItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
