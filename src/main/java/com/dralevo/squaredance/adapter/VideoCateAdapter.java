/*
 * Shows dance video categories as rows of a name and a check icon that reflects each item's
 * isCheck flag. The icon is chosen from the flag at each bind, so a change to an item's flag shows
 * once the list is redrawn.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.VideoCateEntity;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class VideoCateAdapter extends BaseAdapter {

    private Context context;

    /**
     * Must be non-null, since getCount calls size on it directly.
     */
    private List<VideoCateEntity.VideoCateItem> cateItems;

    public VideoCateAdapter(Context context, List<VideoCateEntity.VideoCateItem> cateItems) {
        this.context = context;
        this.cateItems = cateItems;
    }

    @Override
    public int getCount() {
        return cateItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getCateItem return the same element; getCateItem returns it as the typed
        // item.
        return getCateItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public VideoCateEntity.VideoCateItem getCateItem(int position) {
        return cateItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A view is inflated only when nothing is recycled, and ViewCache.findViewCached handles
        // the child lookups.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dance_type, null);
        }
        VideoCateEntity.VideoCateItem item = cateItems.get(position);
        ImageView checkIconView = (ImageView) ViewCache.findViewCached(view, R.id.iv_check);
        TextView nameView = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
        nameView.setText(item.item_name);
        // Both branches set an image so a reused row never shows the previous item's check state.
        if (item.isCheck) {
            checkIconView.setImageResource(R.mipmap.icon_xuanzhewudao);
        } else {
            checkIconView.setImageResource(R.mipmap.icon_weixuanzhewudao);
        }
        return view;
    }
}
