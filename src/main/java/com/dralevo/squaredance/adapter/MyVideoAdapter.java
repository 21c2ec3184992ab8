/*
 * Shows the user's videos as tiles, each with a name and a cover image. It fills in the inflate
 * and bind steps of GenericListAdapter, which supplies the inflater and context used here.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class MyVideoAdapter extends GenericListAdapter<VideoListEntity.VideoListItem> {

    public MyVideoAdapter(Context context, List<VideoListEntity.VideoListItem> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int pos) {
        return inflater.inflate(R.layout.item_my_video, null);
    }

    @Override
    public void bindView(View convertView, VideoListEntity.VideoListItem item, int pos) {
        ImageView ivPic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tvName = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ivPic.getLayoutParams();
        // Even positions get a margin of the d_1dp dimension on the right and odd positions get it
        // on the left; for example, pos 4 gets the right margin and pos 5 the left. All four
        // margins are set on each bind, so a recycled view never keeps the other side's margin.
        if (pos % 2 == 0) {
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
        } else {
            params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
        }
        ivPic.setLayoutParams(params);

        tvName.setText(item.video_name);

        // Only the first picture is used, requested through appendImageWidth with 360. When the
        // list is null or empty, no image is loaded.
        if (item.video_pic_list != null && item.video_pic_list.size() > 0) {
            ImageLoader.loadDefault(context,
                    ImageUrlUtils.appendImageWidth(item.video_pic_list.get(0).pic_path, 360), ivPic);
        }
    }
}
