/*
 * CourseBaseView adds nothing to BaseView's lifecycle hooks. CourseView extends MessageView with
 * calls to add or clear course rows, toggle load-more and the empty view, set refreshing, and show
 * toasts.
 */
package com.dralevo.squaredance.contract;

import com.dralevo.squaredance.entity.CoachCourseEntity;

import java.util.List;

public interface CourseContract {
    public interface CourseBaseView extends BaseView {
    }

    public interface CourseView extends MessageView {

        void showInfo(String url, String classPic, String className);

        void addCourses(List<CoachCourseEntity.CourseData> courses);

        void clearCourses();

        void setLoadMoreEnabled(boolean b);

        void setEmptyViewVisible(boolean isShow);

        void setRefreshing(boolean refreshing);

        void showToast(String msg);

    }
}
