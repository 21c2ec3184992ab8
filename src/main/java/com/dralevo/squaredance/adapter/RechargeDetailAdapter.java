/*
 * Fills diamond recharge-history rows with an amount, a date and a description, in one of two
 * modes fixed at construction. BaseListAdapter calls initHolder once per row to cache the three
 * text views and bindHolder per position to fill them. Income mode prefixes the amount with a plus
 * sign and spend mode with a minus sign.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.DiamondDetailEntity;
import com.dralevo.squaredance.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RechargeDetailAdapter extends BaseListAdapter {

    /**
     * Display mode: 1 casts items to InputListBean, 2 casts them to OutputListBean, and any other
     * value leaves the cached views unfilled.
     */
    private int type;

    /**
     * The mode stored is showType; the type argument is not kept.
     */
    public RechargeDetailAdapter(Context mContext, List mList, int type, int showType) {
        super(mContext, mList, R.layout.item_list_recharge_detail);
        this.type = showType;
        Logger.i("--------------mType" + this.type);
    }

    @Override
    public void initHolder(BaseListAdapter.CommonViewHolder holder) {
        holder.cacheView(R.id.tv_num);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_describe);

    }

    @Override
    public void bindHolder(BaseListAdapter.CommonViewHolder holder, int position) {

        TextView priceView = holder.findTextView(R.id.tv_num);
        TextView timeView = holder.findTextView(R.id.tv_time);
        TextView orderNumView = holder.findTextView(R.id.tv_describe);

        if (type == 1) {
            DiamondDetailEntity.ResDataBean.InputListBean inputListBean = (DiamondDetailEntity.ResDataBean.InputListBean) items.get(position);
            priceView.setText("+" + inputListBean.diamond_num);
            try {
                // date is parsed as epoch milliseconds and shown as year.month.day. A null or
                // non-numeric date is caught and logged, and the time view keeps its previous
                // text, which on a recycled row may belong to another entry.
                timeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(
                        new Date(Long.valueOf(inputListBean.date))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            orderNumView.setText(inputListBean.desc);
        } else if (type == 2) {
            DiamondDetailEntity.ResDataBean.OutputListBean outputListBean = (DiamondDetailEntity.ResDataBean.OutputListBean) items.get(position);
            priceView.setText("-" + outputListBean.diamond_num);
            try {
                timeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(
                        new Date(Long.valueOf(outputListBean.date))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            orderNumView.setText(outputListBean.desc);
        }
    }
}
