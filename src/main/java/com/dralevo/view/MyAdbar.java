/*
 * Banner that pages through a fixed set of placeholder images in a ViewPager, with one indicator
 * dot per image and a caption line. The adapter hands out ImageViews built once in initPager,
 * adding and removing them by position, while the page listener and dot clicks keep the dot states
 * and caption in step with the current page. initPager runs before initIndicator, which sets the
 * starting state: first dot selected and the first caption shown.
 */
package com.dralevo.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdbar extends RelativeLayout {

    private ViewPager viewPager;
    private TextView infoText;
    private LinearLayout pointContainer;
    boolean isDragging = false;

    //图片资源
    private int[] imageIds = new int[]{
            R.mipmap.image_morenjiazaitupian,
            R.mipmap.image_morenjiazaitupian,
            R.mipmap.image_morenjiazaitupian,
            R.mipmap.image_morenjiazaitupian,
            R.mipmap.image_morenjiazaitupian,
    };
    //文本信息
    private String[] infoTexts = {
            "老婆最大"
    };
    /**
     * One ImageView per entry in imageIds, in the same order; the adapter returns these same
     * instances instead of creating new ones.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;
    private Handler handler = new Handler();

    public MyAdbar(Context context) {
        super(context);
        initViews();
    }

    public MyAdbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyAdbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.adbar, this);
        viewPager = (ViewPager) findViewById(R.id.vp);
        infoText = (TextView) findViewById(R.id.tv_info);
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);
        initPager();
        initIndicator();
    }

    private void initPager() {
        for (int imageId : imageIds) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(imageId);
            imageViews.add(imageView);
        }
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 指示点
     */
    private void initIndicator() {
        IndicatorClickListener listener = new IndicatorClickListener();
        // Each dot is tagged with its page index, which the click listener uses to switch pages.
        for (int index = 0; index < imageIds.length; index++) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.selector_banner);

            // Dot size and margin are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.rightMargin = 20;
            pointContainer.addView(view, params);

            view.setTag(index);
            view.setOnClickListener(listener);
        }
        //默认选中第一个
        pointContainer.getChildAt(0).setEnabled(false);
        // Shows the caption for page 0 alongside the first dot, which the line above marks as
        // selected by disabling it.
        infoText.setText(infoTexts[0]);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows imageIds, as does the dot count, so pages and dots always match
            // in number.
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // Views are added to the pager here and removed in destroyItem, so each cached
            // ImageView has one parent at a time.
            viewPager.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = imageViews.get(position);
            viewPager.removeView(imageView);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //改变指示器
            int childCount = pointContainer.getChildCount();
            for (int index = 0; index < childCount; index++) {
                // The disabled state marks the current dot; every other dot is enabled again.
                pointContainer.getChildAt(index).setEnabled(index != position);
            }
            //改变文字
            if (position < infoTexts.length) {
                // Pages without a caption leave the current text unchanged; with the single
                // caption, only page 0 sets it.
                infoText.setText(infoTexts[position]);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 指示器的点击
     */
    private class IndicatorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in initIndicator gives the page to show; when the page changes,
            // setCurrentItem triggers onPageSelected, which updates the dots and caption.
            int index = (Integer) v.getTag();
            viewPager.setCurrentItem(index);
        }
    }


}
