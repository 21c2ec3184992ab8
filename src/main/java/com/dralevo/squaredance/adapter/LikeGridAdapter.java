/*
 * Supplies avatar thumbnails for a grid of users who liked something. Size, padding and image
 * options are computed once in the constructor from dp values and shared by every cell. Each
 * getView builds a new RoundedImageView and loads the avatar URL into it.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.squaredance.utils.UrlUtils;

import java.util.List;

public class LikeGridAdapter extends BaseAdapter {

    private List<LikeItem> likes;

    private Context mContext;
    int padding;
    AbsListView.LayoutParams params;
    DisplayImageOptions displayImageOptions;

    public LikeGridAdapter(Context context) {
        this.mContext = context;
        // 3 dp of padding on each side, converted to pixels for the current screen density.
        padding = ViewUtils.dpToPx(context, 3);

        int iconSize = ViewUtils.dpToPx(mContext, 40);
        // Square 40 dp layout params; the same instance is applied to every cell.
        params = new AbsListView.LayoutParams(iconSize, iconSize);
        displayImageOptions = MyApplication.getInstance().getHeadOptions();
    }

    @Override
    public int getCount() {
        return likes != null ? likes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public List<LikeItem> getLikes() {
        return likes;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RoundedImageView iv = new RoundedImageView(mContext);
        iv.setLayoutParams(params);
        iv.setPadding(padding, padding, padding, padding);
        iv.setCornerRadiusDimen(R.dimen.dm04);

        // getCount returns 0 while likes is null, so this lookup is reached only with a list set.
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(likes.get(position).avatar), iv, displayImageOptions);
        return iv;
    }

    /**
     * Replaces the list reference and redraws; passing null empties the grid because getCount then
     * returns 0.
     */
    public void setLikes(List<LikeItem> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }
}
