/*
 * Shows a four-image first-run guide in a ViewPager, with a row of gray dots and a red dot that
 * slides along them as the user swipes. initViews builds one ImageView per entry in imageResIds,
 * hands them to the inner adapter and adds one gray dot per image. onPageScrolled then moves the
 * red dot by the measured dot spacing. onPageSelected hides the dots and shows the two buttons on
 * the last page. Both button handlers mark the guide as seen in UserPrefs, open MainActivity or
 * LoginActivity and finish this screen.
 */
package com.dralevo.squaredance.login_register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideAcitivity extends Activity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Page views are built once in initViews and the adapter reuses these same instances, so the
     * size of this list is the page count.
     */
    private List<ImageView> images = new ArrayList<ImageView>();
    private int[] imageResIds = {R.mipmap.lead1, R.mipmap.lead2, R.mipmap.lead3, R.mipmap.lead4};
    private LinearLayout pointContainer;
    private View redPoint;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Distance in pixels between the left edges of two neighbouring gray dots. Zero means it is
     * not measured yet; it is filled on the first scroll callback, once the dots have been laid
     * out.
     */
    private int pointSpacing = 0;
    private RelativeLayout redPointLayout;
    private Button guideButton;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);

        initViews();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);
        redPointLayout = (RelativeLayout) findViewById(R.id.rl_point);
        redPoint = findViewById(R.id.point_red);
        guideButton = (Button) findViewById(R.id.btn_guide);
        loginButton = (Button) findViewById(R.id.btn_login);

        //build the page images
        for(int resId : imageResIds){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.add(imageView);
        }
        //init viewpager adapter
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        //add gray point
        for(int resId : imageResIds){
            View grayPoint = new View(this);
            grayPoint.setBackgroundResource(R.drawable.point_gray_guide);
            //set layout params
            int pointSideLength = (int)getResources().getDimension(R.dimen.d_6dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSideLength, pointSideLength);
            params.rightMargin = 20;
            //add to parent
            pointContainer.addView(grayPoint, params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(pointSpacing == 0){
            // Needs at least two dots to measure; the four images give four children.
            pointSpacing = pointContainer.getChildAt(1).getLeft() - pointContainer.getChildAt(0).getLeft();
        }

        int pointSideLength = (int) getResources().getDimension(R.dimen.d_6dp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointSideLength, pointSideLength);
        // Page position plus the fractional offset gives a continuous margin. If the dots are 38
        // px apart, scrolling halfway from page 1 to page 2 (position 1, offset 0.5) gives 38 + 19
        // = 57 px.
        params.leftMargin = (int)(pointSpacing * position + pointSpacing * positionOffset);
        redPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // The last page is index getCount() - 1, which is 3 for four images. Only there are the
        // two exit buttons shown and the dot row hidden.
        if(position == (pagerAdapter.getCount() - 1)) {
            guideButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            redPointLayout.setVisibility(View.GONE);
        }else{
            guideButton.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            redPointLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own view, because instantiateItem returns the ImageView
            // itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = images.get(position);
            // The stored instance is attached to the pager. destroyItem detaches the same
            // instance, so it can be attached again when the user pages back.
            viewPager.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = images.get(position);
            viewPager.removeView(imageView);
        }
    }

    public void guide(View view){
        // The enter-guide flag is set before leaving, and finish() removes the guide from the back
        // stack.
        UserPrefs.getInstance().setEnterGuide(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void login(View view){
        // Same as guide(), except that the target is the login screen.
        UserPrefs.getInstance().setEnterGuide(true);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
