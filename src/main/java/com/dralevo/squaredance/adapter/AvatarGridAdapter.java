/*
 * Supplies a grid with square, circle-cropped avatar images for a list of like entries, showing at
 * most maxCount of them. setLikeItems swaps the list and refreshes the grid, and getView then
 * loads each avatar by position through ImageLoader.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.List;

public class AvatarGridAdapter extends BaseAdapter {
    /**
     * Shared by every instance and never written here; getCount caps the number of cells at this
     * value.
     */
    public static int maxCount;
    private Context context;
    AbsListView.LayoutParams layoutParams;
    private List<LikeItem> likeItems;
    int padding;

    public AvatarGridAdapter(Context context) {
        super();
        this.context = context;
        // Both sizes are converted from dp once, so every cell is 40dp square with 3dp of padding
        // on each side, leaving a 34dp image area.
        padding = ViewUtils.dpToPx(context, 3.0F);
        int itemWidth = ViewUtils.dpToPx(this.context, 40.0F);
        layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    public void setLikeItems(List<LikeItem> list) {
        likeItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (likeItems != null) {
            // Example: 12 likes with maxCount 8 gives 8 cells, while 5 likes gives 5.
            return likeItems.size() > maxCount ? maxCount : likeItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call instead of reusing convertView, and each one is
        // given the same shared layoutParams object.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(padding, padding, padding, padding);
        // The avatar URL passes through stripQuery before loading. The position is in range only
        // because getCount bounds it by the list size.
        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(likeItems.get(position).avatar), imageView);
        return imageView;
    }
}
