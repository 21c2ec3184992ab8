/*
 * Binds hot dance-group entries to list rows, each showing the group picture, the group name and a
 * coach line. A null list gives zero rows. getItems and getItemAt expose the backing list
 * directly. A row is inflated only when no recycled view is offered, and its child views come from
 * ViewCache on every bind.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.HotDanceEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class HotDanceAdapter extends BaseAdapter{

    private Context context;
    private List<HotDanceEntity.HotDanceItem> items;
    private final int padding;
    private final LayoutInflater inflater;

    public HotDanceAdapter(Context context, List<HotDanceEntity.HotDanceItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // 12 dp is converted to device pixels once, at construction.
        padding = DeviceUtils.dpToPx(context, 12.0f);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    public List<HotDanceEntity.HotDanceItem> getItems() {
        return items;
    }

    public HotDanceEntity.HotDanceItem getItemAt(int pos) {
        // pos must be below getCount, otherwise List.get throws.
        return items.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        if(convertView == null){
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.hot_dance_item, null);
        }
        ImageView ivPic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tvDanceNick = (TextView) ViewCache.findViewCached(convertView, R.id.tv_dacne_nick);
        TextView tvCoachNick = (TextView) ViewCache.findViewCached(convertView, R.id.tv_coach_nick);
        LinearLayout llPaddingItem = (LinearLayout) ViewCache.findViewCached(convertView, R.id.ll_item_padding);

        HotDanceEntity.HotDanceItem item = items.get(pos);
        // The group picture URL is passed to loadDefault unchanged, with no width appended.
        ImageLoader.loadDefault(context, item.group_pic, ivPic);
        tvDanceNick.setText(item.group_name);
        // The "教练：" prefix is added only when a nickname exists. Otherwise the raw empty or null
        // value is set, so a recycled row does not keep the previous entry's coach text.
        if(!TextUtils.isEmpty(item.nickname)){
            tvCoachNick.setText("教练："+item.nickname);
        }else{
            tvCoachNick.setText(item.nickname);
        }

        return convertView;
    }
}
