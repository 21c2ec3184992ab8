/*
 * Displays a swipeable full-screen gallery of image URLs. start() packs the URL list and the
 * starting index into the intent. onCreate builds a ViewPager whose pages are ImageItemView
 * instances filled by Picasso, plus a row of indicator dots. Because the lifecycle hooks initView,
 * initData and initListener are left empty, all setup happens in onCreate. The dot for the current
 * page is disabled while the others are enabled, so the selector drawable can show which page is
 * current. Tapping any image closes the viewer with a zoom-out transition. The save button
 * downloads the page currently shown and inserts it into the device's media store.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 独立图片查看页
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager viewPager;

    private LinearLayout pointContainer;

    /**
     * Taken from the "imgs" extra. getCount treats a null list as zero pages.
     */
    private ArrayList<String> imageUrls;
    private List<View> dotViews = new ArrayList<>();

    /**
     * Taken from the "type" extra, which start() never sets, so launches through start() keep the
     * dot row visible. Only a value of 1 hides it.
     */
    private int type;
    private int position;

    private DisplayImageOptions displayOptions;

    private TextView savePicView;

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A local target
     * could be collected before onBitmapLoaded runs.
     */
    private Target saveTarget;

    /**
     * position is the index of the image shown first. It should be less than imgs.size() for the
     * initial dot to be marked.
     */
    public static void start(Context context,  ArrayList<String> imgs, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", imgs);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish() so that it replaces the default exit animation for
        // every way the viewer closes, including tapping an image.
        overridePendingTransition(R.anim.no_anim, R.anim.scale_zoom_out);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);

        savePicView = (TextView) findViewById(R.id.tv_save_pic);


        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.mipmap.ic_empty);
        builder.showImageOnFail(R.mipmap.ic_empty);
        builder.showImageOnLoading(R.mipmap.ic_empty);
        displayOptions = builder.build();

        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imgs");
        position = intent.getIntExtra("position", 0);
        type = intent.getIntExtra("type", 0);

        // Only the visibility changes; the dots are still created and updated below.
        if (type == 1) {
            pointContainer.setVisibility(View.GONE);
        }


        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageItemView imageItemView = new ImageItemView(ImagePagerActivity.this);
                imageItemView.init();

                imageItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Placeholder and error use the same drawable, so a pending load and a failed load
                // look identical.
                Picasso.with(ImagePagerActivity.this)
                        .load(imageUrls.get(position))
                        .placeholder(R.mipmap.ic_empty)
                        .error(R.mipmap.ic_empty)
                        .into(imageItemView);

                // The view itself is returned as the page key. That is why isViewFromObject
                // compares by identity and destroyItem can cast the key back to a View to remove
                // it.
                container.addView(imageItemView);
                return imageItemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return imageUrls != null ? imageUrls.size() : 0;
            }
        });

        // The page is selected before the listener is attached, so onPageSelected does not fire
        // for it. That is why the initial dot is disabled manually after the loop.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // First every dot is enabled, then only the selected one is disabled. The size
                // check skips the update when there are fewer dots than pages.
                for (View dotView : dotViews) {
                    dotView.setEnabled(true);
                }

                if (position < dotViews.size()) {
                    dotViews.get(position).setEnabled(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One dot is created per URL. For example, with 3 URLs and position 1, dots 0 and 2 end up
        // enabled and dot 1 disabled.
        dotViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            View dotView = new View(this);
            dotView.setBackgroundResource(R.drawable.selector_banner_dot);
            // Each dot is a square of the d_4dp dimension with a d_10dp right margin, converted
            // from dimension resources to whole pixels.
            int dotSize = (int) getResources().getDimension(R.dimen.d_4dp);
            int dotMargin = (int) getResources().getDimension(R.dimen.d_10dp);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.rightMargin = dotMargin;
            dotViews.add(dotView);
            pointContainer.addView(dotView, dotParams);
        }
        if (dotViews.size() > position)
            dotViews.get(position).setEnabled(false);

        savePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This loads the page currently shown, not the starting position, so swiping first
                // changes which image gets saved.
                Picasso.with(ImagePagerActivity.this)
                        .load(imageUrls.get(viewPager.getCurrentItem()))
                        .into(saveTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                //保存到本地相册
                                String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
                                // insertImage returns null when the insert fails, and then the
                                // user gets the same failure toast as a failed download.
                                if (uriString == null) {
                                    ToastUtils.showMessage(ImagePagerActivity.this, "保存失败");
                                    return;
                                }
                                // Broadcasting a scan request for the returned content URI prompts
                                // gallery apps to list the new image.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.parse(uriString);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);


                                ToastUtils.showMessage(ImagePagerActivity.this, "图片已保存到相册");
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                ToastUtils.showMessage(ImagePagerActivity.this, "保存失败");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
            }
        });
    }
}
