/*
 * Shows up to four group videos as tiles with a name and a thumbnail loaded at width 360. Recycled
 * views are reused, and each tile's padding is cleared.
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
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

/**
 * 团队信息-团队视频
 */
public class GroupVideoPreviewAdapter extends BaseAdapter {

    /**
     * Kept as the caller's list reference, so changes to it appear after the next refresh.
     */
    private List<GroupDetailEntity.GroupVideoItem> videos;
    private Context context;

    public GroupVideoPreviewAdapter(Context context, List<GroupDetailEntity.GroupVideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A list of 10 videos still shows only its first 4.
        return videos.size() <= 4 ? videos.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        // Always null; getView reads videos by position directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when there is no recycled one to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_video, null);
        }
        ImageView ivPic = ViewCache.findViewCached(convertView, R.id.iv_pic);
        TextView tvName = ViewCache.findViewCached(convertView, R.id.tv_name);
        final GroupDetailEntity.GroupVideoItem item = videos.get(position);
        tvName.setText(item.video_name);
        // Clears any padding the layout's root defines, on every bind.
        convertView.setPadding(0, 0, 0, 0);
        // The thumbnail URL is pic_path with width 360 applied.
        ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(item.pic_path,360), ivPic);
        return convertView;
    }
}
