/*
 * Binds dance-category entries to AdapterView rows, each showing a category name and a rounded
 * picture. A recycled view is reused when one is offered, otherwise a fresh one is inflated, and
 * child views are looked up through ViewCache. A null list gives zero rows, and getItems and
 * getItemAt expose the backing list directly.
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
import com.dralevo.squaredance.entity.HotDanceTypeEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class HotDanceTypeAdapter extends BaseAdapter {

    private Context context;
    private List<HotDanceTypeEntity.HotDanceTypeItem> items;
    private LayoutInflater inflater;

    public HotDanceTypeAdapter(Context context, List<HotDanceTypeEntity.HotDanceTypeItem> items) {

        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public List<HotDanceTypeEntity.HotDanceTypeItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    public HotDanceTypeEntity.HotDanceTypeItem getItemAt(int pos) {
        // pos must be below getCount, otherwise List.get throws.
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_dance_type_item, null);
        }

        TextView tvName = (TextView) ViewCache.findViewCached(convertView, R.id.tv_dacne_type);
        ImageView imageViewPic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);

        // The name and picture are both set on every bind, so a recycled row never shows an
        // earlier entry.
        HotDanceTypeEntity.HotDanceTypeItem item = items.get(pos);
        tvName.setText(item.item_name);

        // The image URL goes through appendImageWidth with 360 and is then drawn through
        // loadRounded.
        ImageLoader.loadRounded(context, ImageUrlUtils.appendImageWidth(item.img_url, 360), imageViewPic);

        return convertView;
    }
}
