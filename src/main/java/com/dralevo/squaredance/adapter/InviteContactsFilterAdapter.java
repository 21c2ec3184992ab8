/*
 * Displays a filtered list of contacts to invite to a team, using two row layouts: an action row
 * with a button and a status row with a label. getItemViewType picks the layout for each contact,
 * and getView fills it and highlights the current filter text in the name and phone. One
 * InviteContactsFilterAdapterOperateClickListener serves every action button and finds its contact
 * through a position tag. After a successful invite, the callback sets the contact's group_status
 * and calls notifyDataSetChanged, and the row then switches to the status layout.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class InviteContactsFilterAdapter extends BaseAdapter {

	Context mContext;
	private LayoutInflater mInflater;
	private static final int VIEW_TYPE_STATUS = 0;
	private static final int VIEW_TYPE_OPERATE = 1;
	List<DanceContact> datas;
	InviteContactsFilterAdapterOperateClickListener operateClickListener;
	private String filter;
	/**
	 * ARGB colour that processColor applies to the matched filter text.
	 */
	int filterColor = 0xff84aa47;
	String groupId;

	public InviteContactsFilterAdapter(Context context, String groupId) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		operateClickListener = new InviteContactsFilterAdapterOperateClickListener(this);
		this.groupId = groupId;
	}

	@Override
	public int getCount() {
		// datas stays null until setDatas is called, so the list shows empty rather than failing.
		return datas != null ? datas.size() : 0;
	}

	public List<DanceContact> getDatas() {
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
		DanceContact contact = datas.get(position);
		String userId = contact.userid;
		int itemType = 1;
		// A contact without a user id always gets the action row, which invites to the app. A
		// registered user gets the status row once group_status is above zero (for example 1 after
		// an invite), and the action row at zero or below.
		if (TextUtils.isEmpty(userId)) {
			itemType = VIEW_TYPE_OPERATE;
		} else {
			int groupStatus = contact.group_status;
			if (groupStatus > 0) {
				itemType = VIEW_TYPE_STATUS;
			} else {
				itemType = VIEW_TYPE_OPERATE;
			}
		}
		return itemType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int itemViewType = getItemViewType(position);


		TextView tvName = null;
		TextView tvPhone = null;
		RoundedImageView iv_avatar = null;
		TextView tvOper = null;
		TextView tvStatus = null;

		// getViewTypeCount returns 2, so a recycled convertView already has the layout for its
		// type. Only freshly inflated views go through this switch and get the click listener.
		if (convertView == null) {

			switch (itemViewType) {
			case VIEW_TYPE_STATUS:
				convertView = mInflater.inflate(R.layout.item_invite_contact_filter_status, null);
				tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				break;
			case VIEW_TYPE_OPERATE:
				convertView = mInflater.inflate(R.layout.item_invite_contact_filter_operate, null);
				tvOper = ViewCache.findViewCached(convertView, R.id.tv_oper);
				tvOper.setOnClickListener(operateClickListener);
				break;
			}

		}

		tvName = ViewCache.findViewCached(convertView, R.id.tv_text1);
		tvPhone = ViewCache.findViewCached(convertView, R.id.tv_text2);
		iv_avatar = ViewCache.findViewCached(convertView, R.id.iv_icon);

		// A reused convertView skipped the switch, so these views are looked up here. Only the
		// view that matches itemViewType is used below.
		if (tvOper == null) {
			tvOper = ViewCache.findViewCached(convertView, R.id.tv_oper);
		}
		if (tvStatus == null) {
			tvStatus = ViewCache.findViewCached(convertView, R.id.tv_status);
		}

		DanceContact contact = datas.get(position);

		tvName.setText(processColor(contact.displayName,filter));
		tvPhone.setText(processColor(contact.phoneNumber,filter));

		// 操作文本
		if (itemViewType == VIEW_TYPE_OPERATE) {
			if (TextUtils.isEmpty(contact.userid)) {
				tvOper.setText("邀请加入app");
			} else {
				tvOper.setText("邀请加入舞队");
			}
			// Set on every bind because a recycled button can move to a different position. The
			// click listener reads this tag to find the contact.
			tvOper.setTag(R.id.operate_pos, position);
		} else {
			// group_status 1 reads as invited; any other positive value reads as already in the
			// team.
			if (contact.group_status == 1) {
				tvStatus.setText("已邀请");
			} else {
				tvStatus.setText("已在舞队");
			}
		}

		// 显示头像
		String userId = contact.userid;
		if (!TextUtils.isEmpty(userId)) { // 有userid，知道头像
			String avatar = contact.avatar;
			if (TextUtils.isEmpty(avatar)) { // 没有传头像,显示默认头像
				iv_avatar.setImageResource(R.drawable.def_header);
			} else {
				ImageLoader.getInstance().displayImage(avatar, iv_avatar, MyApplication.getInstance().getHeadOptions());
			}
		} else {
			// A contact without a user id shows a fixed invite logo instead of an avatar.
			iv_avatar.setImageResource(R.drawable.invite_logo);
		}



		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returns str with the first occurrence of filterContent coloured filterColor. A null str
	 * becomes empty, and a null or empty filter leaves the text plain. For example, "abcab" with
	 * filter "b" colours only index 1 up to 2; matching is case-sensitive.
	 */
	SpannableString processColor(String str, String filterContent) {

		if (str == null) {
			str = "";
		}
		SpannableString styledText = new SpannableString(str);

		if (filterContent != null && filterContent.length() > 0) {
			int start = str.indexOf(filterContent);
			if (start >= 0) {
				int end = start + filterContent.length();
				styledText.setSpan(new ForegroundColorSpan(filterColor), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

		}

		return styledText;

	}

	/**
	 * Stores the given list reference and redraws.
	 */
	public void setDatas(List<DanceContact> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the filter; the highlighting changes on the next getView, such as after
	 * setDatas.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

}
