/*
 * Shows three ranking pages in a ViewPager, with a tab bar above them: star, dance and video, in
 * that order. Tapping a tab calls selectTab, which restyles the bar and moves the pager. Swiping
 * calls onPageSelected, which restyles the bar from the pager's current item. Both paths end in
 * highlightTab, so the bar stays matched to the visible page. The screen opens on the middle dance
 * page, and a help icon opens the ranking rules page in UserAgreementActivity.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.login_register.UserAgreementActivity;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout typeLayout;
    private ImageView backgroundImage;
    private LinearLayout starRankLayout;
    private LinearLayout danceRankLayout;
    private LinearLayout videoRankLayout;
    private TextView starRankText;
    private TextView danceRankText;
    private TextView videoRankText;

    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private FragmentPagerAdapter pagerAdapter;
    private ImageView backButton;
    private ImageView problemButton;

    @Override
    protected void initView() {
        setContentView(R.layout.rank_activity);
        // findView result is cast to the layout's widget types, so the ids must keep matching
        // these classes.
        typeLayout = (RelativeLayout) findView(R.id.ll_type_view);
        backgroundImage = (ImageView) findView(R.id.iv_bg);
        starRankLayout = (LinearLayout) findView(R.id.ll_star_rank);
        danceRankLayout = (LinearLayout) findView(R.id.ll_dance_rank);
        videoRankLayout = (LinearLayout) findView(R.id.ll_video_rank);

        starRankText = (TextView) findView(R.id.tv_star_rank);
        danceRankText = (TextView) findView(R.id.tv_dance_rank);
        videoRankText = (TextView) findView(R.id.tv_video_rank);

        viewPager = (ViewPager) findView(R.id.view_pager);
        backButton = (ImageView) findView(R.id.iv_back);
        problemButton = (ImageView) findView(R.id.iv_problem);
        // The back and help icons get their listeners here, while the three tabs get theirs in
        // initListener. All of them go through onClick.
        backButton.setOnClickListener(this);
        problemButton.setOnClickListener(this);
        initViewPager();

    }


    private void initViewPager() {
        fragmentList = new ArrayList<>();
        RankStarFragment starFragment = new RankStarFragment();
        // Each fragment is given this activity before it is added to the pager.
        starFragment.setRankActivity(this);
        RankDanceFragment danceFragment = new RankDanceFragment();
        danceFragment.setRankActivity(this);
        RankVideoFragment videoFragment = new RankVideoFragment();
        videoFragment.setActivity(this);
        Bundle bundle = new Bundle();
        bundle.putString("tab", danceFragment + "");
        danceFragment.setArguments(bundle);

        fragmentList.add(starFragment);
        fragmentList.add(danceFragment);
        fragmentList.add(videoFragment);
        // The adapter returns the same instances held in fragmentList, so pager positions 0, 1 and
        // 2 are the star, dance and video fragments, and the tab indexes used by highlightTab must
        // keep that order.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's own current item instead of the position argument, and
                // refreshes the tab styles after a swipe.
                int currentPage = viewPager.getCurrentItem();
                //更新按钮
                highlightTab(currentPage);
                UserPrefs.getInstance().isLoginState();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is attached, so the pager can move to the middle dance page at
        // startup.
        selectTab(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * @param position 高亮指定的按钮
     */
    private void highlightTab(int position) {
        // Everything is reset first, so only one tab ever looks selected. A position outside 0 to
        // 2 leaves all three unselected.
        resetTabStyles();
        switch (position) {
            case 0:
                starRankLayout.setBackgroundResource(R.drawable.half_circle_selector);
                starRankText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                danceRankLayout.setBackgroundResource(R.drawable.half_circle_middle_selector);
                danceRankText.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                videoRankLayout.setBackgroundResource(R.drawable.half_circle_right_selector);
                videoRankText.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * 重置 3 个按钮的样式
     */
    private void resetTabStyles() {
        starRankText.setTextColor(getResources().getColor(R.color.rank_red1));
        danceRankText.setTextColor(getResources().getColor(R.color.rank_red1));
        videoRankText.setTextColor(getResources().getColor(R.color.rank_red1));
        starRankLayout.setBackgroundResource(R.drawable.half_circle);
        danceRankLayout.setBackgroundResource(R.drawable.half_circle_middle);
        videoRankLayout.setBackgroundResource(R.drawable.half_circle_right);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        starRankLayout.setOnClickListener(this);
        danceRankLayout.setOnClickListener(this);
        videoRankLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_problem:
                // Passes the rules page address, built from ApiConfig.mobileBaseUrl, and a title
                // to the shared web page activity.
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("url", ApiConfig.mobileBaseUrl + "web/helpRank").putExtra("title", "排行榜规则"));
                break;
            case R.id.ll_star_rank:
                selectTab(0);
                break;
            case R.id.ll_dance_rank:
                selectTab(1);
                break;
            case R.id.ll_video_rank:
                selectTab(2);
                break;
        }
    }

    /**
     * Public so callers outside onClick can switch tabs. It updates the styles first, and
     * setCurrentItem then triggers onPageSelected, which restyles the same tab again.
     */
    public void selectTab(int position) {
        highlightTab(position);
        viewPager.setCurrentItem(position);
    }
}
