/*
 * Shows a group's videos as item_my_video rows, each with the video name and its picture loaded
 * through ImageLoader. The rows are built through the GenericListAdapter hooks createItemView and
 * bindView.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class GroupVideoAdapter extends GenericListAdapter<GroupDetailEntity.GroupVideoItem> {

    public GroupVideoAdapter(Context context, List<GroupDetailEntity.GroupVideoItem> items) {
        super(context, items);
    }

    @Override
    public int getCount() {
        // Caps the row count at four. A list of 6 items shows 4 rows, and a list of 3 shows 3.
        return items.size() <= 4 ? items.size() : 4;
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_my_video, null);
    }

    @Override
    public void bindView(View view, GroupDetailEntity.GroupVideoItem item, int position) {
        ImageView iv_pic = (ImageView) ViewCache.findViewCached(view, R.id.iv_pic);
        TextView tv_name = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
        tv_name.setText(item.video_name);
        // Unlike the other adapters, the picture URL is loaded as given, with no width appended.
        ImageLoader.load(context, item.pic_path, iv_pic);
    }
}
