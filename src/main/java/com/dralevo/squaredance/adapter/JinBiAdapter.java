/*
 * Renders a gold-coin history list, one row per GoldDetailItem, with a signed amount, a date and a
 * description, plus a divider hidden under the last row. The list passed to the constructor is
 * kept by reference and read on each bind.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GoldDetailEntity.GoldDetailItem;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class JinBiAdapter extends BaseAdapter {

    private List<GoldDetailItem> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public JinBiAdapter(Context context, List<GoldDetailItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public GoldDetailItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jin_bi_item, null);
        TextView goldCountTv = ViewCache.findViewCached(convertView, R.id.tv_goldcount);
        TextView dateTv = ViewCache.findViewCached(convertView, R.id.tv_date);
        TextView titleTv = ViewCache.findViewCached(convertView, R.id.tv_title);
        View divider = ViewCache.findViewCached(convertView, R.id.divider);

        // With 3 items, position 2 hides the divider while positions 0 and 1 show it; the else
        // branch restores visibility on a recycled row that was last.
        if (position == mList.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        GoldDetailItem item = mList.get(position);
        // gold_type "0" prefixes a plus sign and "1" a minus sign, e.g. count 20 with type "1"
        // shows -20; for any other type the amount text is not set here.
        if (item.gold_type.equals("0")) {
            goldCountTv.setText("+" + item.gold_count);
        } else if (item.gold_type.equals("1")) {
            goldCountTv.setText("-" + item.gold_count);
        }
        // time is parsed as a long before formatting, so a non-numeric value throws
        // NumberFormatException.
        dateTv.setText(DateUtil.getYearMonthDay(Long.parseLong(item.time)));
        titleTv.setText(item.gold_descrip);

        return convertView;
    }
}
