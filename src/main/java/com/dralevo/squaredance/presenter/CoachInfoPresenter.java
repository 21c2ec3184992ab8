/*
 * Drives a coach profile screen from two callback requests fired in onStart, whose answers come
 * back through onSuccess or onFailure keyed by apiType. The info answer (type 2022) feeds
 * loadUserData, which zips it with the coach course stream into one CoachInfoBean. showCoachInfo
 * then pushes that bean to the detail view and the follow view, placing ranks into slots and
 * streaming class items. All callback results, including the one started by followCoach, arrive
 * through the same onSuccess switch. videoUrl, videoStarted and collapsed are UI state read by the
 * toggle methods, and videoUrl stays null until showCoachInfo has run.
 */
package com.dralevo.squaredance.presenter;

import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.bean.CoachInfoBean;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.contract.CoachContract.CoachCityView;
import com.dralevo.squaredance.contract.CoachContract.CoachClassView;
import com.dralevo.squaredance.contract.CoachContract.CoachListView;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.entity.CoachGroupListEntity;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class CoachInfoPresenter extends BasePresenter implements
        CoachClassView, ResultCallback {
    private final CoachApi courseRepository;
    private final SchedulerProvider schedulers;
    private final CoachListView view;
    private final CoachCityView followView;
    private final CoachDetailParams params;
    /**
     * Flipped by toggleExpand; it is true after a call that collapsed the about text.
     */
    private boolean collapsed;
    /**
     * Set by the first playVideo call and never reset in this class.
     */
    private boolean videoStarted;
    /**
     * Copied from the last bean shown; while it is null, toggleVideo will not show the player.
     */
    private String videoUrl;

    public CoachInfoPresenter(CoachApi courseRepository,
                              SchedulerProvider schedulers,
                              CoachListView detailView,
                              CoachCityView followView,
                              CoachDetailParams params) {
        this.courseRepository = courseRepository;
        this.schedulers = schedulers;
        this.view = detailView;
        this.followView = followView;
        this.params = params;

        // Registers only with the detail view; followView gets no presenter reference here.
        detailView.setPresenter(this);
        videoStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both calls pass this as the ResultCallback, so their replies land in onSuccess or
        // onFailure; nothing is shown until the info reply arrives.
        ApiManager.getInstance().getKApi().getDjInformation(this, params.user_id);
        ApiManager.getInstance().getPrimaryProvider().requestGroupList(this, params.user_id, 500, null, "1");
    }

    private void loadUserData(final DjInformationEntity.DjUserDate djUserDate) {

        // just wraps the single value, even null, so zip emits at most once, pairing it with the
        // first course entity.
        Observable<DjInformationEntity.DjUserDate> detail = Observable.just(djUserDate);
        Observable<CoachCourseEntity> courses = courseRepository.getCoachCourses(params.user_id);

        // Counts are set at once, before the course request finishes, and skipped when the info
        // reply was unsuccessful.
        if (djUserDate != null) {
            followView.setCounts(djUserDate.video_back_count, djUserDate.dance_dynamic_count, djUserDate.group_video_count);
        }
        // An exception thrown by the combiner, for example from toCoachInfoBean, reaches onError
        // just like a failed course request.
        Subscription subscribe = Observable.zip(detail, courses,
                (djUserDate1, coachCourseEntity) -> {
                    Logger.d("CoachInfoPresenter", "onNext: djUserDate = " + djUserDate1);
                    Logger.d("CoachInfoPresenter", "onNext: coachCourseEntity = " + coachCourseEntity);
                    return toCoachInfoBean(djUserDate1, coachCourseEntity);
                }).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .subscribe(new Observer<CoachInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        followView.showToast("网络错误");
                        // Fallback: rebuild the bean from user data alone so the header still
                        // fills; with null user data it is a mostly empty bean with the follow
                        // button hidden.
                        showCoachInfo(toCoachInfoBean(djUserDate, null));
                    }

                    @Override
                    public void onNext(CoachInfoBean coachInfoBean) {
                        Logger.d("CoachInfoPresenter", "onNext: coachInfoBean = " + coachInfoBean);
                        showCoachInfo(coachInfoBean);
                    }
                });

        addSubscription(subscribe);
    }

    /**
     * Builds the bean in two layers: user data first, then course data, which overwrites
     * nick_name, head_url, cover_url and about when present. Either argument may be null.
     */
    private CoachInfoBean toCoachInfoBean(DjInformationEntity.DjUserDate djUserDate, CoachCourseEntity coachCourseEntity) {
        CoachInfoBean bean = new CoachInfoBean();
        if (djUserDate != null) {
            Logger.d("CoachInfoPresenter", "toCoachInfoBean: djUserDate.is_attention = " + djUserDate.is_attention);
            // 头像
            // 封面 与头像一致
            // 详情 与昵称一致
            bean.fans_number = djUserDate.fans_count;
            bean.dance_number = djUserDate.group_count;
            bean.attention_number = djUserDate.attent_count;
            // Only a value of exactly 1 gives true; 0, 2 or any other value gives false.
            bean.isShowLive = djUserDate.video_status == 1 ? true : false;
            bean.isAttention = djUserDate.is_attention == 1 ? true : false;
            bean.nick_name = djUserDate.lord_name;
            bean.head_url = djUserDate.lord_pic_path;
            bean.cover_url = djUserDate.lord_pic_path;
            bean.about = djUserDate.lord_name;
        } else {
            // Without user data isAttention defaults to true, so showCoachInfo hides the follow
            // button.
            bean.isAttention = true;
        }
        if (coachCourseEntity != null && coachCourseEntity.res_data != null && coachCourseEntity.res_data.list != null) {
            CoachCourseEntity.CoachCourseData resData = coachCourseEntity.res_data;
            List<CoachCourseEntity.CourseData> data = resData.list;

            List<CoachInfoBean.ClassInfo> classInfos = new ArrayList<>();
            for (CoachCourseEntity.CourseData courseData : data) {
                CoachInfoBean.ClassInfo info = new CoachInfoBean.ClassInfo(courseData.getClassPic(), courseData.getClassName(), courseData.getClassPrice(), courseData.getClassUrl());
                classInfos.add(info);
            }
            bean.nick_name = resData.choreographer_name;
            bean.head_url = resData.avatar_address;
            bean.cover_url = resData.avatar_address;
            bean.about = resData.choreographer_name;
            bean.video_url = resData.video_url;
            bean.video_pic = resData.video_pic;
            bean.location = resData.area;
            bean.classInfoList = classInfos;
            bean.about_html_data = resData.remark;
            Logger.d("CoachInfoPresenter", "toCoachInfoBean:  res_data.remark = " + resData.remark);

            // Keeps only level types 1 to 4, and a later label of the same type replaces an
            // earlier one, so the map holds at most four entries. For example, labels of types 1,
            // 3, 3 and 7 give keys 1 and 3, with the name from the second 3.
            Map<String, String> rankMap = new HashMap<>();
            for (CoachCourseEntity.Labels labels : resData.labels) {
                if (labels.choreographer_level_type != null) {
                    switch (labels.choreographer_level_type) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                            rankMap.put(labels.choreographer_level_type, labels.label_name);
                            break;
                    }
                }
            }
            bean.rankMap = rankMap;
        }
        return bean;
    }

    private void showCoachInfo(CoachInfoBean info) {
        videoUrl = info.video_url;
        // Classes are cleared first so that a second call does not add the list twice.
        view.clearClasses();
        view.setAbout(info.about);

        // isEmpty also treats the text "null" as absent.
        boolean hasIntro = !isEmpty(info.video_url) || !isEmpty(info.about_html_data);
        view.setIntroVisible(hasIntro);

        view.setAttentionNumber(info.attention_number);
        view.setDanceNumber(info.dance_number);
        view.setFansNumber(info.fans_number);
        view.setLocation(info.location);
        view.setNickName(info.nick_name);

        view.setHeadUrl(info.head_url);
        view.setCoverUrl(info.cover_url);
        view.setVideoEntryVisible(!isEmpty(info.video_url));
        view.setLiveVisible(info.isShowLive);
        // The follow button shows only when isAttention is false.
        followView.showFollowButton(!info.isAttention);

        // Both are reset first so that a bean without rankMap leaves the ranks hidden.
        view.setRankVisible(false);
        view.setSecondRankRowVisible(false);

        if (info.rankMap != null) {
            view.setRankVisible(info.rankMap.size() > 0);
            // The second row is needed once there are three or more ranks.
            view.setSecondRankRowVisible(info.rankMap.size() > 2);

            // ranks fill the slots in the order 2, 1, 4, 3
            view.setFirstRank(info.rankMap.get("2"), "2");
            if (info.rankMap.containsKey("1")) {
                if (info.rankMap.containsKey("2")) {
                    view.setSecondRank(info.rankMap.get("1"), "1");
                } else {
                    view.setFirstRank(info.rankMap.get("1"), "1");
                }
            }
            // The slot for 4 depends on how many of 2 and 1 exist: both present puts it third, one
            // puts it second, none puts it first.
            if (info.rankMap.containsKey("4")) {

                if (info.rankMap.containsKey("2") && info.rankMap.containsKey("1")) {
                    view.setThirdRank(info.rankMap.get("4"), "4");
                } else if (info.rankMap.containsKey("2") || info.rankMap.containsKey("1")) {
                    view.setSecondRank(info.rankMap.get("4"), "4");
                } else {
                    view.setFirstRank(info.rankMap.get("4"), "4");
                }

            }
            if (info.rankMap.containsKey("3")) {
                // 3 comes last, so its slot equals the map size. For example, with {1, 3, 4}, 1
                // takes first because 2 is missing, 4 takes second, and 3 takes third because the
                // size is 3.
                if (info.rankMap.size() == 4) {
                    view.setFourthRank(info.rankMap.get("3"), "3");
                } else if (info.rankMap.size() == 3) {
                    view.setThirdRank(info.rankMap.get("3"), "3");
                } else if (info.rankMap.size() == 2) {
                    view.setSecondRank(info.rankMap.get("3"), "3");
                } else {
                    view.setFirstRank(info.rankMap.get("3"), "3");
                }
            }
        }
        // 视频的封面
        view.setVideoCover(info.video_pic);
        view.setClassListVisible(info.classInfoList != null && info.classInfoList.size() > 0);
        // html
        view.setAboutHtml(info.about_html_data);
        if (info.classInfoList != null) {
            // Each class item is emitted separately and added to the view on the main scheduler.
            addSubscription(Observable.from(info.classInfoList)
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainScheduler())
                    .subscribe(classData -> {
                        view.addClassInfo(classData);
                    }));
        }
    }

    @Override
    public void onAttentionNumberClick() {
        view.openAttentionList(params.user_id);
    }

    @Override
    public void onFansNumberClick() {
        view.openFansList(params.user_id);
    }

    @Override
    public void onMoreClassClick() {
        view.openCourseList(params.user_id);
    }

    @Override
    public void toggleExpand() {
        // The flag records the last call and is flipped after it. It starts false although
        // updateWebHeight has already collapsed the view, so the first tap collapses it again.
        if (collapsed) {
            view.expandAbout();
        } else {
            view.collapseAbout();
        }
        collapsed = !collapsed;
    }

    @Override
    public void showInfo(String url, String classPic, String className) {
        view.showInfo(url, classPic, className);
    }

    @Override
    public void toggleVideo() {
        // A playing video is paused and hidden even when videoUrl is null. Showing it needs a URL,
        // set by showCoachInfo.
        if (view.isVideoPlaying()) {
            view.setVideoIconVisible(true);
            view.setVideoLayoutVisible(false);
            view.setVideoPlaying(false);
        } else if (videoUrl != null) {
            view.setVideoIconVisible(false);
            view.setVideoLayoutVisible(true);
            // playVideo runs only on the first show. Later toggles only change visibility and pause
            // or resume.
            if (!videoStarted) {
                videoStarted = true;
                view.playVideo(videoUrl);
            }
            view.setVideoPlaying(true);
        }
    }

    public void followCoach(String targetId) {
        ApiManager.getInstance().getKApi().addAttention(this, targetId);
    }

    /**
     * Every failed request only shows the error toast, so a failed info request never calls
     * loadUserData and the profile stays unfilled.
     */
    @Override
    public void onFailure(int apiType, String msg) {
        followView.showToast("网络错误");
    }

    @Override
    public void onSuccess(int apiType, String msg, Object resultEntity) {

        // For 2017 and 2018, success hides or shows the follow button respectively; an
        // unsuccessful reply shows the server's msg instead. Each branch casts resultEntity to the
        // entity class it expects.
        if (apiType == 2017) {
            BaseEntity entity = (BaseEntity) resultEntity;
            if (entity.isSuccess()) {
                followView.showFollowButton(false);
                followView.showToast("关注成功");
            } else {
                followView.showToast(entity.msg);
            }
        } else if (apiType == 2018) {
            BaseEntity entity = (BaseEntity) resultEntity;
            if (entity.isSuccess()) {
                followView.showFollowButton(true);
                followView.showToast("取消关注成功");
            } else {
                followView.showToast(entity.msg);
            }
        } else if (apiType == 2022) { // 取动态 粉丝数 关注数
            DjInformationEntity djInformationEntity = (DjInformationEntity) resultEntity;
            // Replies marked useLastCache are ignored, so the profile is not rebuilt for them.
            if (!djInformationEntity.useLastCache) {
                if (djInformationEntity.isSuccess()) {
                    DjInformationEntity.DjUserDate djUserDate = djInformationEntity.res_data;
                    followView.setLordInfo(djUserDate.lord_id, djUserDate.lord_name, djUserDate.lord_pic_path);
                    loadUserData(djUserDate);
                } else {
                    // An unsuccessful reply still builds the profile, from course data only.
                    followView.setLordInfo(null, null, null);
                    loadUserData(null);
                }
            }
        } else if (apiType == 2056) { // 教练所在舞队
            if (resultEntity != null) {
                CoachGroupListEntity entity = (CoachGroupListEntity) resultEntity;
                // The group list is set only for a successful, non-empty reply; otherwise the view
                // keeps what it had.
                if (entity.isSuccess() && entity != null && entity.res_data != null && entity.res_data.list != null && !entity.res_data.list.isEmpty()) {
                    view.setGroupList(entity.res_data.list);
                }
            }
        }
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }
}
