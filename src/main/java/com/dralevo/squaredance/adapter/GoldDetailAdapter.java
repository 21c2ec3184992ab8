/*
 * Lists gold transactions from the constructor's list as rows with a signed amount, a date and a
 * description. Each row reads its views through ViewCache, and the bottom divider is hidden only
 * on the last row.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class GoldDetailAdapter extends BaseAdapter {

	private Context context;
	private List<GoldDetailEntity.GoldDetailItem> items;


	public GoldDetailAdapter(Context context, List<GoldDetailEntity.GoldDetailItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not reached with a null list.
		return items != null ? items.size() : 0;
	}

	public GoldDetailEntity.GoldDetailItem getDetailItem(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getDetailItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_money_item, null);
		}
		TextView tvMoneyCount = (TextView) ViewCache.findViewCached(convertView, R.id.tv_money_count);
		TextView tvTime = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
		TextView tvDesc = (TextView) ViewCache.findViewCached(convertView, R.id.tv_desc);
		View viewLine = ViewCache.findViewCached(convertView, R.id.view_line_bottom);

		// The divider is set both ways because a recycled row may come from the last position,
		// where it was hidden; with 5 items only position 4 hides it.
		if (position == items.size() - 1) {
			viewLine.setVisibility(View.GONE);
		} else {
			viewLine.setVisibility(View.VISIBLE);
		}

		// 设置内容
		GoldDetailEntity.GoldDetailItem item = items.get(position);
		// gold_type "0" shows the count with a plus sign and "1" with a minus sign; gold_type must
		// be non-null, and other values do not set the amount text.
		if (item.gold_type.equals("0")) {
			tvMoneyCount.setText("+" + item.gold_count);
		} else if (item.gold_type.equals("1")) {
			tvMoneyCount.setText("-" + item.gold_count);
		}

		// item.time must parse as a long, otherwise Long.parseLong throws NumberFormatException
		// out of getView.
		tvTime.setText(DateUtil.getYearMonthDay(Long.parseLong(item.time)));
		tvDesc.setText(item.gold_descrip);

		return convertView;
	}
}
