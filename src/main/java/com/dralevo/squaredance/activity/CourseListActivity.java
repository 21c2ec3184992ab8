/*
 * Shows a coach's courses in a pull-to-refresh list driven by a CoachCoursePresenter. The
 * presenter is built in createPresenter from the "user_id" intent extra and talks back through the
 * CourseView methods. clearCourses and addCourses edit the list that was handed to the adapter,
 * setLoadMoreEnabled toggles the adapter's loading row, and showInfo opens a course page. Pulling
 * down calls loadFirstPage, while the first layout pass only turns the spinner on.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dralevo.DanceBaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.CourseRecyclerAdapter;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.CourseContract;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.presenter.CoachCoursePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 *
 */
public class CourseListActivity extends DanceBaseActivity implements CourseContract.CourseView {



    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Created in initData and handed to the adapter; clearCourses and addCourses change it in
     * place and then notify the adapter.
     */
    private List<CoachCourseEntity.CourseData> courses;
    private CourseRecyclerAdapter adapter;
    private CoachCoursePresenter coursePresenter;

    /**
     * coursePresenter is assigned here. initData passes it to the adapter and to the refresh listener,
     * so it must already exist when initData runs.
     */
    @Override
    protected BaseView createPresenter() {
        String userId = getIntent().getStringExtra("user_id");
        coursePresenter = new CoachCoursePresenter(ServiceFactory.getDefaultConfig(), this, ServiceFactory.createCityService(),userId);

        return coursePresenter;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_course_list);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        // Root layout, used only to hook a one-shot global layout listener.
        rootView = (View) findView(R.id.activity_course_list);

        initEmptyView(R.id.flContent, R.layout.layout_emptyview);


    }

    @Override
    protected void initData() {
        courses = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The presenter is passed to the adapter as well as to the refresh listener, so initData
        // must run after createPresenter.
        adapter = new CourseRecyclerAdapter(this, courses,coursePresenter);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coursePresenter.loadFirstPage();
            }

        });

        // Starting the spinner waits for the first global layout pass, and the listener removes
        // itself so later layout passes do not switch it back on. This only shows the spinner and
        // does not call loadFirstPage itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLayout.setRefreshing(true);
                CourseListActivity.this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    @Override
    protected void initListener() {



    }

    @Override
    public void addCourses(List<CoachCourseEntity.CourseData> courseList) {
        // Appends to what is already shown, so replacing the list takes a clearCourses call first.
        courses.addAll(courseList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showInfo(String infoUrl,String classPic,String className) {
        // key_share is fixed at 2 for course pages, and the picture and name travel as course_url
        // and course_resume.
        startActivity(new Intent(this, WebBannerActivity.class)
                .putExtra("info_url", infoUrl)
                .putExtra("key_share", 2)
                .putExtra("course_url", classPic)
                .putExtra("course_resume", className));
    }

    @Override
    public void setLoadMoreEnabled(boolean canLoadMore) {
        adapter.setShowLoading(canLoadMore);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearCourses() {
        courses.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean needRefresh) {
        // setRefreshing and showLoading drive the same swipe spinner, so either call can stop a
        // spinner started by the other.
        refreshLayout.setRefreshing(needRefresh);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        refreshLayout.setRefreshing(isShow);
    }


}
