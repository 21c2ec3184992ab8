/*
 * Lists home-page videos in bankuai_item_act rows, each showing the video name and a thumbnail
 * with width 360 appended to its URL. setItems can replace the data; it ignores null and refreshes
 * the view. getCount treats a null list as empty.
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
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoAdapter2 extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Starts as an empty list. The constructor then replaces it with the given list, which may be
     * null.
     */
    private List<HomeVideoEntity.HomeVideoItem> items = new ArrayList<>();

    public HomeVideoAdapter2(Context context, List<HomeVideoEntity.HomeVideoItem> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        if (items != null) {
            items = list;
        }
    }

    /**
     * Null is ignored and the current rows are kept. Any other list is adopted by reference, and
     * the view is refreshed.
     */
    public void setItems(List<HomeVideoEntity.HomeVideoItem> list) {
        if (list != null) {
            items = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list, which the constructor can leave in place, counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public HomeVideoEntity.HomeVideoItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; recycled rows are rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bankuai_item_act, null);
        }
        ImageView iv_pic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tv_name = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);

        HomeVideoEntity.HomeVideoItem item = items.get(position);
        ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(item.pic_path, 360), iv_pic);
        tv_name.setText(item.video_name);
        return convertView;
    }
}
