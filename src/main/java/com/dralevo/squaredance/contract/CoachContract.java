/*
 * Groups the contracts for the coach screens. ClassItem exposes the four display values of one
 * class entry. CoachClassView combines BaseView's lifecycle hooks with the click and toggle
 * handlers the screen forwards. CoachListView is the screen side, which receives a CoachClassView
 * through setPresenter and is filled field by field. CoachCityView extends MessageView with
 * counts, follow-button and lord-info setters.
 */
package com.dralevo.squaredance.contract;

import com.dralevo.squaredance.entity.CoachGroupListEntity;

import java.util.List;

public interface CoachContract {
    public interface ClassItem {
        String getClassName();

        String getClassPic();

        String getClassPrice();

        String getClassUrl();
    }

    /**
     * Extends BaseView rather than MessageView, so the implementer also receives the lifecycle
     * hooks. getVideoUrl is its only method that returns a value.
     */
    public interface CoachClassView extends BaseView {
        void onAttentionNumberClick();

        void onFansNumberClick();

        void onMoreClassClick();

        void toggleExpand();

        /**
         * Has the same signature as CoachListView.showInfo, so an implementation can pass the
         * values straight through.
         */
        void showInfo(String url, String classPic, String className);

        void toggleVideo();

        String getVideoUrl();
    }

    public interface CoachCityView extends MessageView {
        void setCounts(int videoBackCount, int danceDynamicCount, int groupVideoCount);

        void showFollowButton(boolean isShow);

        void setLordInfo(String lordId, String lordName, String lordPic);

        void showToast(String msg);
    }

    public interface CoachListView extends MessageView {

        /**
         * Links the view to its CoachClassView handler, which receives the click and toggle calls
         * declared above.
         */
        void setPresenter(CoachClassView presenter);

        void clearClasses();

        void setAbout(String about);

        void setIntroVisible(boolean isShow);

        void setAttentionNumber(int number);

        void setDanceNumber(int number);

        void setFansNumber(int number);

        void setLocation(String location);

        void setNickName(String nickName);

        void setHeadUrl(String url);

        void setCoverUrl(String url);

        void setVideoEntryVisible(boolean isShow);

        void setLiveVisible(boolean isShow);

        void setRankVisible(boolean isShow);

        void setSecondRankRowVisible(boolean isShow);

        void setFirstRank(String ranking, String level);

        void setSecondRank(String ranking, String level);

        void setThirdRank(String ranking, String level);

        void setFourthRank(String ranking, String level);

        void setVideoCover(String url);

        void setClassListVisible(boolean isShow);

        void setAboutHtml(String html);

        /**
         * Adds one ClassItem at a time. clearClasses empties the list before a reload.
         */
        void addClassInfo(ClassItem classItem);

        void openAttentionList(String userId);

        void openFansList(String userId);

        void openCourseList(String userId);

        void expandAbout();

        void collapseAbout();

        void showInfo(String url, String classPic, String className);

        /**
         * Reports the current playback state, while setVideoPlaying records a new one, so an
         * implementation can switch between the two states.
         */
        boolean isVideoPlaying();

        void setVideoIconVisible(boolean isShow);

        void setVideoLayoutVisible(boolean isShow);

        void setVideoPlaying(boolean playing);

        void playVideo(String url);

        void setGroupList(List<CoachGroupListEntity.GroupListInfo> groupList);
    }
}
