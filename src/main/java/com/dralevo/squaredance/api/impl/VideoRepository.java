/*
 * Builds request bodies for video, collection, ranking, medal, search and share calls, and hands
 * each one to RetrofitManager.subscribe with a numeric code, the caller's ResultCallback and the
 * shared SchedulerProvider. Every method except requestStarRank fills a map with snake_case keys,
 * wraps it in PostParams and passes along the Observable from the api4 VideoApi service.
 * requestStarRank instead passes its values as query arguments. Many calls add the signed-in
 * user's id, read from UserPrefs at call time. The class is a lazily created singleton, so the
 * first getInstance call fixes the scheduler provider and the Retrofit service, and results reach
 * callers only through the callback.
 */
package com.dralevo.squaredance.api.impl;

import android.text.TextUtils;

import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.api3.VideoApi;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.http.RetrofitManager;
import com.dralevo.squaredance.params.PostParams;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRepository implements VideoApi {
    // Prevent direct instantiation
    private VideoRepository(SchedulerProvider schedulerProvider) {
        // Stored once and handed unchanged to every subscribe call below.
        mSchedulerProvider = schedulerProvider;

        // The field type is fully qualified because this class implements the api3 VideoApi, while
        // the Retrofit service is the api4 interface with the same simple name.
        mNewVideoApi = RetrofitManager.getInstance().getService(com.dralevo.squaredance.api4.VideoApi.class);
    }

    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building one.
     * Only the first caller's schedulerProvider is kept; later arguments are ignored.
     */
    public static VideoRepository getInstance(SchedulerProvider schedulerProvider) {
        if (instance == null) {
            synchronized (VideoRepository.class) {
                if (instance == null) {
                    instance = new VideoRepository(schedulerProvider);
                }
            }
        }
        return instance;
    }

    /**
     * Null until the first getInstance call, then never reassigned.
     */
    private static VideoRepository instance = null;
    private final SchedulerProvider mSchedulerProvider;

    private final com.dralevo.squaredance.api4.VideoApi mNewVideoApi;

    /**
     * Posts to collect/list.
     */
    @Override
    public void requestCollectList(ResultCallback callback, int size, String recordId, int type) {
        // record_id is put with no emptiness check, so a null recordId still goes into the map,
        // unlike the optional fields in requestGroupVideos.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        params.put("size", size);
        params.put("record_id", recordId);
        params.put("type", type);
        // Every call here that adds the UserPrefs user id uses this two-argument constructor with
        // true, except requestVideo and getMedalDialog, which use the one-argument form.
        PostParams postParams = new PostParams(params, true);
        // The service method only builds the Observable. With Retrofit's Rx adapter, the HTTP
        // request runs when RetrofitManager.subscribe subscribes to it.
        RetrofitManager.getInstance().subscribe(3001, callback, mSchedulerProvider, mNewVideoApi.getCollectList(postParams));
    }

    @Override
    public void addCollect(ResultCallback callback, List<String> videoIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        // The caller's list is put as-is under the key list. addCollect and cancelCollect send
        // identical bodies and differ only in endpoint and code.
        params.put("list", videoIds);
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3002, callback, mSchedulerProvider, mNewVideoApi.addCollect(postParams));
    }

    @Override
    public void cancelCollect(ResultCallback callback, List<String> videoIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        params.put("list", videoIds);
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3003, callback, mSchedulerProvider, mNewVideoApi.deleteCollect(postParams));
    }

    @Override
    public void requestVideoCategories(ResultCallback callback) {
        // The body is an empty map. This hits the same video/get_cate_list path as
        // getHotDanceTypeList, which also sends start and end and parses the reply into
        // HotDanceTypeEntity instead of VideoCateEntity.
        HashMap<String, Object> params = new HashMap<>();
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(3010, callback, mSchedulerProvider, mNewVideoApi.getVideoCateList(postParams));
    }

    @Override
    public void publishVideo(ResultCallback callback, List<VideoPicParams> videoPicParams, String videoUrl, String item_id, String group_id, String video_name, String video_desc, String video_res) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        params.put("video_pic_list", videoPicParams);
        params.put("video_url", videoUrl);
        Logger.d("item_id", "item_id = " + item_id);
        // item_id arrives as one comma-separated string and is sent as a list: "3,7" becomes ["3",
        // "7"]. split does not trim, so "3, 7" gives ["3", " 7"]. A null item_id throws here,
        // before any request is built.
        String[] item_ids = item_id.split(",");
        List<String> item_id_lists = new ArrayList<>();
        Collections.addAll(item_id_lists, item_ids);
        params.put("item_id", item_id_lists);
        params.put("group_id", group_id);
        params.put("video_name", video_name);
        // video_desc and video_res are left out of the body when they are null or empty, instead
        // of being sent as empty values.
        if (!TextUtils.isEmpty(video_desc)) {
            params.put("video_desc", video_desc);
        }
        if (!TextUtils.isEmpty(video_res)) {
            params.put("video_res", video_res);
        }
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3011, callback, mSchedulerProvider, mNewVideoApi.publishVideo(postParams));
    }

    /**
     * Same body as publishVideo plus video_id, posted to video/edit_pub_video. No video_res is
     * sent here.
     */
    @Override
    public void editVideo(ResultCallback callback, String video_id, List<VideoPicParams> videoPicParams, String videoUrl, String item_id, String group_id, String video_name, String video_desc) {
        // The keys are put in a different order than in publishVideo, which makes no difference
        // because a HashMap keeps no insertion order.
        Map<String, Object> params = new HashMap<>();
        params.put("video_pic_list", videoPicParams);
        params.put("video_id", video_id);
        params.put("video_url", videoUrl);
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        Logger.d("item_id", "item_id = " + item_id);
        // Split rules are the same as in publishVideo.
        String[] item_ids = item_id.split(",");
        List<String> item_id_lists = new ArrayList<>();
        Collections.addAll(item_id_lists, item_ids);
        params.put("item_id", item_id_lists);
        params.put("group_id", group_id);
        params.put("video_name", video_name);
        if (!TextUtils.isEmpty(video_desc)) {
            params.put("video_desc", video_desc);
        }
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3012, callback, mSchedulerProvider, mNewVideoApi.editPublishVideo(postParams));
    }

    /**
     * Posts to video/query. video_id and row_num are sent
     * only when non-empty, and type only when non-zero, so 0 can never be sent as an explicit
     * type.
     */
    @Override
    public void requestGroupVideos(ResultCallback callback, String groupId, int size, String videoId, int type, String rowNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("size", size);
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        if (!TextUtils.isEmpty(videoId)) {
            params.put("video_id", videoId);
        }
        if (!TextUtils.isEmpty(rowNum)) {
            params.put("row_num", rowNum);
        }
        if (type != 0) {
            params.put("type", type);
        }
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3013, callback, mSchedulerProvider, mNewVideoApi.queryVideos(postParams));
    }

    /**
     * Sends videoId with no check, so a null id is still placed in the body.
     */
    @Override
    public void requestVideo(ResultCallback callback, String videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(3014, callback, mSchedulerProvider, mNewVideoApi.queryVideoDetail(postParams));
    }


    /**
     * Posts to search/video. Each optional string is dropped when it
     * is null or empty.
     */
    @Override
    public void searchVideo(ResultCallback callback, int start, int end, String type, String itemId, String keyWord) {
        Map<String, Object> params = new HashMap<>();
        // start and end are always sent. With every string filter null or empty, the body holds
        // only the range.
        params.put("start", start);
        params.put("end", end);
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!TextUtils.isEmpty(itemId)) {
            params.put("item_id", itemId);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("key_word", keyWord);
        }
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(3019, callback, mSchedulerProvider, mNewVideoApi.searchVideo(postParams));
    }

    /**
     * pl_id is put even when plId is null. Uses code 2031, the same code as requestRankVideos.
     */
    @Override
    public void requestPlayBackVideoList(ResultCallback callback, int start, int end, String plId) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        params.put("pl_id", plId);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(2031, callback, mSchedulerProvider, mNewVideoApi.getPlateVideos(postParams));
    }


    @Override
    public void getHotDanceMusicList(ResultCallback callback, int start, int end) {
        // Range-only body. getHotDanceList, getHotDanceTypeList and getVideoKeywords build the
        // same shape and differ only in endpoint and code.
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(1014, callback, mSchedulerProvider, mNewVideoApi.getHotAudios(postParams));
    }

    @Override
    public void requestAudioVideos(ResultCallback callback, int start, int end, String audio_id, String videoType) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        // audio_id and video_type are put with no emptiness checks, so null values are still
        // placed in the map.
        params.put("audio_id", audio_id);
        params.put("video_type", videoType);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(1011, callback, mSchedulerProvider, mNewVideoApi.getHotAudioVideos(postParams));
    }

    /**
     * Uses code 1013, the same code as requestCategoryVideos, but posts to video/get_cate_list through
     * getHotDanceTypes.
     */
    @Override
    public void getHotDanceTypeList(ResultCallback callback, int start, int end) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(1013, callback, mSchedulerProvider, mNewVideoApi.getHotDanceTypes(postParams));
    }

    /**
     * Uses code 1013, the same code as getHotDanceTypeList. item_id and video_type are put even when
     * null.
     */
    @Override
    public void requestCategoryVideos(ResultCallback callback, int start, int end, String item_id, String video_type) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        params.put("item_id", item_id);
        params.put("video_type", video_type);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(1013, callback, mSchedulerProvider, mNewVideoApi.getHotItemVideos(postParams));

    }

    @Override
    public void getHotDanceList(ResultCallback callback, int start, int end) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(1012, callback, mSchedulerProvider, mNewVideoApi.getHotGroups(postParams));
    }

    @Override
    public void requestStarRank(ResultCallback callback, int start, int end, String user_id) {
        // No map or PostParams here. The three values go straight to the GET interface method as
        // query parameters, and end is bound to the parameter named count there.
        RetrofitManager.getInstance().subscribe(2058, callback, mSchedulerProvider, mNewVideoApi.getStarRankList(start, end, user_id));
    }

    /**
     * type is sent only when non-empty. userId is always sent under user_id, even
     * when it is null.
     */
    @Override
    public void requestDanceRank(ResultCallback callback, int start, int end, String type, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("user_id", userId);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(2033, callback, mSchedulerProvider, mNewVideoApi.getHotGroupRank(postParams));
    }

    /**
     * Posts to hot/video_sort_list. type is left out when it is null or empty.
     */
    @Override
    public void requestRankVideos(ResultCallback callback, int start, int end, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(2031, callback, mSchedulerProvider, mNewVideoApi.getHotVideoRank(postParams));
    }

    @Override
    public void getMyMedals(ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The body carries only the current user's id.
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(2036, callback, mSchedulerProvider, mNewVideoApi.getMyMedals(postParams));
    }

    @Override
    public void getMedalDialog(ResultCallback callback, String medal_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        // medal_id is put unchecked next to the user id; this call uses the one-argument
        // PostParams constructor.
        params.put("medal_id", medal_id);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(2040, callback, mSchedulerProvider, mNewVideoApi.getMedalDialog(postParams));
    }

    @Override
    public void requestHomeVideoList(ResultCallback callback) {
        // Empty body, as in requestVideoCategories and requestWebVideoLive.
        HashMap<String, Object> params = new HashMap<>();
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(2028, callback, mSchedulerProvider, mNewVideoApi.getHomeVideos(postParams));
    }


    @Override
    public void getVideoKeywords(ResultCallback callback, int start, int end) {
        Map<String, Object> params = new HashMap<>();
        params.put("start", start);
        params.put("end", end);
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(3030, callback, mSchedulerProvider, mNewVideoApi.searchKeywordList(postParams));
    }

    @Override
    public void studyVideo(ResultCallback callback, String video_id, List<String> group_ids) {
        Map<String, Object> params = new HashMap<>();
        // group_ids is the caller's list, put as-is, so an empty list is still sent as an empty
        // list.
        params.put("video_id", video_id);
        params.put("group_ids", group_ids);
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3029, callback, mSchedulerProvider, mNewVideoApi.addStudyRecord(postParams));
    }

    @Override
    public void deleteVideos(ResultCallback callback, List<String> videos) {
        Map<String, Object> params = new HashMap<>();
        // The ids go under video_ids here, whereas addCollect and cancelCollect send theirs under
        // list.
        params.put("video_ids", videos);
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3031, callback, mSchedulerProvider, mNewVideoApi.deletePublishVideo(postParams));
    }

    @Override
    public void requestShareUrl(ResultCallback callback, String video_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
        // Sends both ids and uses the two-argument constructor with true, like the other per-user
        // writes.
        params.put("video_id", video_id);
        PostParams postParams = new PostParams(params, true);
        RetrofitManager.getInstance().subscribe(3032, callback, mSchedulerProvider, mNewVideoApi.getShareVideo(postParams));
    }

    @Override
    public void requestWebVideoLive(ResultCallback callback) {
        // Empty body; the reply is parsed into WebVideoLiveEntity.
        HashMap<String, Object> params = new HashMap<>();
        PostParams postParams = new PostParams(params);
        RetrofitManager.getInstance().subscribe(3100, callback, mSchedulerProvider, mNewVideoApi.getChannelVideoList(postParams));
    }
}
