/*
 * Shows video search results as list rows for the GenericListAdapter base, supplying the row view
 * in createItemView and filling it in bindView. Each row shows the video name on two lines and the
 * first picture in video_pic_list, or a built-in image when there is none.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class SearchVideoAdapter extends GenericListAdapter<SearchVideoEntity.SearchVideoItem> {


    public SearchVideoAdapter(Context context, List<SearchVideoEntity.SearchVideoItem> list) {
        super(context, list);
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_my_video_, null);
    }

    @Override
    public void bindView(View view, SearchVideoEntity.SearchVideoItem item, int position) {

        ImageView ivPic = (ImageView) ViewCache.findViewCached(view, R.id.iv_pic);
        TextView tvName = (TextView) ViewCache.findViewCached(view, R.id.tv_name);
        TextView tvCount = (TextView) ViewCache.findViewCached(view, R.id.tv_count);


        tvName.setLines(2);
        // The shared row layout's count text is hidden for search results.
        tvCount.setVisibility(View.GONE);


        tvName.setText(item.video_name);

        // A null or empty picture list falls back to the built-in image. Setting it explicitly
        // replaces a cover left on a recycled row.
        if (item.video_pic_list != null && item.video_pic_list.size() > 0) {
            String picUrl = item.video_pic_list.get(0).visit_url;
            // The URL is passed through appendImageWidth with a width of 360 before loading.
            picUrl = ImageUrlUtils.appendImageWidth(picUrl, 360);
            ImageLoader.loadDefault(context, picUrl, ivPic);
        }else{
            ivPic.setImageResource(R.mipmap.image_morenjiazaitupian);
        }


    }

    private int imageWidth = MyApplication.screenWidth / 2;
    private int imageHeight = (int) ((MyApplication.screenWidth / 2) * 1.0 / 11 * 18);
}
