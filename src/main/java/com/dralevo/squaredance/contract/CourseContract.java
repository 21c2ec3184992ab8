package com.dralevo.squaredance.contract;

import com.dralevo.squaredance.entity.CoachCourseEntity;

import java.util.List;

public interface CourseContract {
    public interface CourseBaseView extends BaseView {
    }

    public interface CourseView extends MessageView {

        /**
         * isJoin is a string, not a boolean.
         */
        void openCourse(String isJoin, String groupId, String activityId);

        void showCourses(List<CoachCourseEntity.CourseData> courses);

        void setHasMore(boolean b);

        void setEmptyViewVisible(boolean isShow);

        void stopRefresh();

    }
}
