/*
 * Shows up to five news activities in a nested list: the first as a large cover image with a
 * title, the rest as small icon-and-title rows. Two view types keep the two layouts apart during
 * recycling. The cover image size is computed once from the screen width and cached in a
 * layout-params object reused on later binds. setNewData swaps the list but does not call
 * notifyDataSetChanged.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.NewsActivitiesEntity.NewsActivities;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class ListInNewsItemAdapter extends BaseAdapter {
    private static final String TAG = "ListInNewsItemAdapter";

    /**
     * Starts empty so getCount and getView still work when the constructor receives null.
     */
    private List<NewsActivities> itemList = new ArrayList<NewsActivities>();

    private Context context;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    public int iii = 4;

    public ListInNewsItemAdapter(Context context, List<NewsActivities> itemList, DisplayImageOptions options) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.options = options;
        if (itemList != null) {
            this.itemList = itemList;
        }
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the cover layout; every later position uses the icon row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
    	// Caps the row count at five: 3 items give 3 rows and 8 items give 5, so items past index
    	// 4 are never shown.
    	int count = 5;
    	if (itemList.size() <= 5) {
    		Logger.d(TAG,"内层：getCount()==>"+itemList.size());
    		count = itemList.size();
    	}
    	return count;
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set on the first cover bind and reused afterwards; it is the cover ImageView's own params
     * object, changed in place.
     */
    private RelativeLayout.LayoutParams params;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        NewsActivities newsActivities = itemList.get(position);
        Logger.d(TAG,"newsActivities=>"+newsActivities);
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.vp_cover_view, null);
                }
                RelativeLayout infoLayout = ViewCache.findViewCached(convertView, R.id.ll_info);
                ImageView ivPic = ViewCache.findViewCached(convertView, R.id.iv_pic);
                TextView tvTitle = ViewCache.findViewCached(convertView, R.id.tv_title);
                if (params == null) {
                    params = (RelativeLayout.LayoutParams) ivPic.getLayoutParams();
                    int width = DeviceUtils.getScreenWidth(context);
                    // Half the screen width gives a 2:1 cover, e.g. a 1080 px wide screen yields a
                    // 540 px tall image.
                    int height = width / 2;
                    params.width = width;
                    params.height = height;
                }
                ivPic.setLayoutParams(params);

                tvTitle.setText(newsActivities.title);
                imageLoader.displayImage(newsActivities.pic_url, ivPic, options);
                break;
            case 1://在list中显示的有图片的view
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_item_news_hasvp, null);
                }
                TextView tvTitle1 = ViewCache.findViewCached(convertView, R.id.title);
                ImageView ivIcon = ViewCache.findViewCached(convertView, R.id.icon);
                // Any exception while setting the title or starting the image load is swallowed,
                // and the row is returned as it stands.
                try {
                    tvTitle1.setText(newsActivities.title);
                    imageLoader.displayImage(newsActivities.pic_url, ivIcon, options);
                } catch (Exception e) {
                }
                break;
        }
        return convertView;
    }

	/**
	 * A null list is ignored and the current one kept.
	 */
	public void setNewData(List<NewsActivities> itemList) {
        if (itemList != null) {
            this.itemList = itemList;
        }
	}
}
