/*
 * Shows the user's groups as item_my_video rows, each with a one-line group name, a video count
 * label and the group picture with width 360 appended. The rows are bound through the
 * GenericListAdapter hooks.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class MyGroupAdapter extends GenericListAdapter<MyGroupEntity.MyGroupItem> {

    public MyGroupAdapter(Context context, List<MyGroupEntity.MyGroupItem> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_my_video, null);
    }

    @Override
    public void bindView(View view, MyGroupEntity.MyGroupItem item, int position) {
        ImageView iv_pic = (ImageView) ViewCache.findViewCached(view, R.id.iv_pic);
        TextView tv_name = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
        TextView tv_video_count = (TextView) ViewCache.findViewCached(view, R.id.tv_count);

        tv_name.setText(item.group_name);
        tv_name.setLines(1);

        // Made visible on every bind, so any row bound here always shows the count.
        tv_video_count.setVisibility(View.VISIBLE);
        // Zero shows the no_video string. Any other count is written before a fixed suffix, so 3
        // gives "3个已发布视频".
        if (item.video_count == 0) {
            tv_video_count.setText(R.string.no_video);
        } else {
            tv_video_count.setText(item.video_count + "个已发布视频");
        }
        ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(item.group_pic,360), iv_pic);
    }
}
