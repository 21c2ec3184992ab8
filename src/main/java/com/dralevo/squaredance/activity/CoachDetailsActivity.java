/*
 * Shows a coach's detail page, driven by a CoachInfoPresenter through the CoachCityView callbacks.
 * createPresenter reads the "coachDetailParams" extra and builds the presenter around a
 * CoachInfoFragment that initData later adds to the content frame, after which the presenter
 * reports the coach's identity, tab counts and whether following should be offered. The toolbar's
 * right icon sends a follow request for the coach's user_id.
 */
package com.dralevo.squaredance.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralevo.DanceBaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.UserCirclePagerAdapter;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.circle.CoachInfoFragment;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.CoachContract;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.presenter.CoachInfoPresenter;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.ToolBarView;

public class CoachDetailsActivity extends DanceBaseActivity implements View.OnClickListener,CoachContract.CoachCityView {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImageView titleRightIcon;

    private CoachInfoFragment fragmentHolder;
    private CoachInfoPresenter coachInfoPresenter;
    private CoachDetailParams detailParams;

    private UserCirclePagerAdapter pagerAdapter;

    @Override
    protected BaseView createPresenter() {
        // The intent must carry "coachDetailParams"; initData reads the same extra into
        // detailParams, which onClick and showFollowButton dereference.
        CoachDetailParams params = getIntent().getParcelableExtra("coachDetailParams");
        Logger.d("CoachDetailsActivity", "addPresenter: coachDetailParams = " + params);

        // The fragment is created here and added by initData, so this must run before initData or
        // a null fragment would be added.
        fragmentHolder = new CoachInfoFragment();
         return coachInfoPresenter = new CoachInfoPresenter(
                ServiceFactory.createCityService(),
                ServiceFactory.getDefaultConfig(),
                fragmentHolder,
                this,
                params);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_coach_detail);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        ToolBarView toolbarView =  (ToolBarView)findViewById(R.id.toolbar);
        titleRightIcon = toolbarView.getIvTitleRight();
        // Hidden until showFollowButton decides.
        titleRightIcon.setVisibility(View.GONE);
        titleRightIcon.setImageResource(R.mipmap.icon_jiaolianzhuye_guanzhu);
    }

    @Override
    protected void initData() {
        // Read again from the same extra the presenter received, for the follow request and the
        // own-profile check.
        detailParams = getIntent().getParcelableExtra("coachDetailParams");

        ActivityNavigator.addFragment(getSupportFragmentManager(),fragmentHolder,R.id.flContent);
    }

    @Override
    protected void initListener() {
        titleRightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivTitleRight:
                coachInfoPresenter.followCoach(detailParams.user_id) ;
                break;
        }
    }

    @Override
    public void setLordInfo(String lordId, String lordName, String lordPic) {
        // The pager is built only once the coach's id, name and picture arrive, so the view pager
        // has no adapter and no tabs before this callback.
        pagerAdapter = new UserCirclePagerAdapter(getSupportFragmentManager(),this,lordId, lordName,lordPic);
        // The page listener together with setupWithViewPager keeps tab selection and swiping in
        // step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showFollowButton(boolean show) {
        // On the current user's own coach page the icon stays hidden whatever the presenter asks;
        // otherwise show decides.
        if(UserPrefs.getSharedInstance().getUserInfo().getUserId().equals(detailParams.user_id))
            titleRightIcon.setVisibility(View.GONE);
        else
            titleRightIcon.setVisibility(show?View.VISIBLE:View.GONE );
    }

    @Override
    public void setCounts(int videoBackCount,int danceDynamicCount,int groupVideoCount) {
        // Requires setLordInfo to have run first; pagerAdapter is null before that.
        pagerAdapter.setCounts(videoBackCount, danceDynamicCount, groupVideoCount);
        // Because setupWithViewPager watches the adapter, this rebuilds the tabs with the new
        // counts.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        // true shows a progress dialog with the waiting text, false dismisses it.
        if (isShow) {
            showProgressDialog(getString(R.string.waitting));
        } else {
            dismissProgressDialog();
        }
    }
}
