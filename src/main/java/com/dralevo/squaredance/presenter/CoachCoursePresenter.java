/*
 * Loads a coach's course list page by page into a CourseView, starting from the first page on
 * every onStart. loadFirstPage and loadPage both go through loadCourses, which uses
 * pendingLastItemId as a busy marker: it is set when a request starts and reset to null when that
 * request completes or fails. Replies update the list, the load-more switch, the empty view and
 * the refresh indicator on the main scheduler.
 */
package com.dralevo.squaredance.presenter;

import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.contract.CourseContract.CourseBaseView;
import com.dralevo.squaredance.contract.CourseContract.CourseView;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.CoachCourseEntity;

import java.util.List;

import rx.Observer;

public class CoachCoursePresenter extends BasePresenter implements
        CourseBaseView {
    private final SchedulerProvider schedulers;
    private final CourseView view;
    private final CoachApi repository;
    private final String userId;
    /**
     * Page size requested from the repository; a reply shorter than this is treated as the last
     * page.
     */
    private int pageSize = 18;
    /**
     * null while idle, "" while a first-page load runs, otherwise the requested page number as
     * text.
     */
    private String pendingLastItemId;

    public CoachCoursePresenter(SchedulerProvider schedulers,
                                CourseView view,
                                CoachApi repository,
                                String userId) {
        this.schedulers = schedulers;
        this.view = view;
        this.repository = repository;
        this.userId = userId;
    }

    /**
     * Each start reloads from the first page, replacing whatever list is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadFirstPage();
    }

    public void showInfo(String url, String classPic, String className) {
        view.showInfo(url, classPic, className);
    }

    public void loadPage(int page) {
        // The page number, as text, goes in the lastItemId position of getCoursePage.
        loadCourses(String.valueOf(page));
    }

    public void loadFirstPage() {
        loadCourses(null);
    }

    // a first-page load always runs; a further page only when no other load is pending
    private void loadCourses(String lastItemId) {
        if (pendingLastItemId == null || lastItemId == null) {
            // A first-page load stores "" instead of null, so the marker still reads busy and
            // blocks further page loads until it finishes.
            pendingLastItemId = lastItemId == null ? "" : lastItemId;
            addSubscription(
                    repository.getCoursePage(userId, pageSize, lastItemId)
                            .observeOn(schedulers.mainScheduler())
                            .subscribe(new Observer<CoachCourseEntity>() {
                                @Override
                                public void onCompleted() {
                                    view.setRefreshing(false);
                                    // Resetting the marker here and in onError lets the next page
                                    // load run; without it load-more would stay blocked for good.
                                    pendingLastItemId = null;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    view.setRefreshing(false);
                                    view.showToast("网络错误");
                                    pendingLastItemId = null;
                                }

                                @Override
                                public void onNext(CoachCourseEntity coachCourseEntity) {
                                    if (coachCourseEntity.res_data != null && coachCourseEntity.res_data.list != null && coachCourseEntity.res_data.list.size() > 0) {
                                        List<CoachCourseEntity.CourseData> courses = coachCourseEntity.res_data.list;

                                        // Only a first-page reply replaces the list; later pages
                                        // append to it.
                                        if (lastItemId == null) {
                                            view.clearCourses();
                                        }
                                        view.addCourses(courses);
                                        // For example, 18 items keep load-more on, while 17 turn
                                        // it off as the last page.
                                        view.setLoadMoreEnabled(courses.size() < pageSize ? false : true);
                                        view.setEmptyViewVisible(false);
                                    } else {
                                        // An empty further page keeps the items already shown;
                                        // only an empty first page clears them and shows the empty
                                        // view.
                                        view.setLoadMoreEnabled(false);
                                        if (lastItemId == null) {
                                            view.clearCourses();
                                            view.setEmptyViewVisible(true);
                                        }
                                    }
                                }
                            }));
        }
    }

}
