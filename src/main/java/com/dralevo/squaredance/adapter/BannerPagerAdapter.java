/*
 * Builds the home-screen banner pages for a ViewPager from a list of banner entries. Each page is
 * an inflated image view, and tapping it opens a live notice, a video player or a web page.
 * instantiateItem asks createItemView for a fresh view, adds it to the container and returns that
 * same view as the page key, which isViewFromObject and destroyItem rely on. The list and context
 * given to the constructor are kept as given and read on every page build and click.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<HomeVideoEntity.BannerItem> banners;
    private Context context;

    public BannerPagerAdapter(Context context,
                              List<HomeVideoEntity.BannerItem> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createItemView(position);

        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view that instantiateItem added, so casting it back to View is
        // what lets it be removed.
        container.removeView((View) object);
    }

    public View createItemView(final int position) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.item_home_banner_item, null);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv_image);
        // With an empty list the inflated layout is returned as it is, with no image and no click
        // handling.
        if (banners.size() > 0) {
            final HomeVideoEntity.BannerItem banner = banners.get(position);
            final String picUrl = banner.pic_url;

            // The picture URL goes through appendImageWidth with 720 before the image is loaded.
            ImageLoader.loadBanner(context, ImageUrlUtils.appendImageWidth(picUrl, 720), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap is counted as the sybanner event before any target is chosen.
                    MobclickAgent.onEvent(context, TrackingConstants.Codes.sybanner);
                    // The first non-empty field wins: lord_id, then video_id, then banner_url.
                    // With none of them set, the picture URL itself is opened as the web page.
                    if (!TextUtils.isEmpty(banner.lord_id)) {
                        // The context must be an Activity on this path, since it is cast before
                        // being passed to LiveNavigator.
                        LiveNavigator.showLiveUnavailable((Activity) context, banner.lord_id, picUrl);
                    } else if (!TextUtils.isEmpty(banner.video_id)) {
                        context.startActivity(new Intent(context, VideoPlayerActivity.class)
                                .putExtra("video_id", banner.video_id));
                    } else if (!TextUtils.isEmpty(banner.banner_url)) {
                        context.startActivity(new Intent(context, WebBannerActivity.class)
                                .putExtra("info_url", banner.banner_url).putExtra("pic_url", banner.pic_url));
                    }else {
                        context.startActivity(new Intent(context, WebBannerActivity.class)
                                .putExtra("info_url", banner.pic_url).putExtra("pic_url", banner.pic_url));
                    }
                }
            });
        }
        return itemView;
    }

}
