/*
 * Binds watch-history entries to rows showing a cover image and a video name. Each bind also sets
 * the cover's horizontal margin by position parity: a right margin at even positions and a left
 * one at odd positions, so items placed side by side in pairs keep the gap between them.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

/**
 * 历史观看记录页面适配器
 */
public class WatchHistoryAdapter extends GenericListAdapter<VideoWatch> {

    public WatchHistoryAdapter(Context context, List<VideoWatch> mList) {
        super(context, mList);
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_watch_history, null);
    }

    @Override
    public void bindView(View view, VideoWatch mData, int position) {
        ImageView imageView = ViewCache.findViewCached(view, R.id.item_watch_history_iv_cover);
        TextView name = ViewCache.findViewCached(view, R.id.item_watch_history_tv_video_name);

        // The cover's parent must be a RelativeLayout for this cast to work. The params object is
        // changed in place and then set back so the view lays out again.
        RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        // setMargins overwrites all four sides, so a reused view that held an odd row's left
        // margin loses it when bound at an even position. For positions 0 and 1, item 0 gets the
        // right margin and item 1 the left.
        if (position % 2 == 0) {
            iv_params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.setting_text_padding_right), 0);
        } else {
            iv_params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.setting_text_padding_right), 0, 0, 0);
        }
        imageView.setLayoutParams(iv_params);
        name.setText(mData.video_name);
        // pic_path is passed to the loader unchanged as the image URI.
        ImageLoader.getInstance().displayImage(mData.pic_path, imageView, MyApplication.getInstance().getImageOptions());
    }
}
