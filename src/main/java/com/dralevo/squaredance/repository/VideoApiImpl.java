/*
 * Gives the app one shared VideoApi for collections, categories, publishing and editing, group,
 * search and category video lists, rankings, medals, keywords, sharing and the home list.
 * getInstance builds it once around a delegate. Every method passes its callback and arguments to
 * that delegate unchanged and in order. Paged lists take int start and end values, and nothing
 * here checks the range.
 */
package com.dralevo.squaredance.repository;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.api3.VideoApi;

import java.util.List;

public class VideoApiImpl implements VideoApi {

    /**
     * Receives every call; a null delegate makes each request throw NullPointerException.
     */
    private final VideoApi delegate;
    private final SchedulerProvider apiClient;

    /**
     * Null until the first getInstance call, then reused by every caller.
     */
    private static VideoApiImpl instance = null;

    private VideoApiImpl(VideoApi delegate, SchedulerProvider apiClient) {
        this.delegate = delegate;
        this.apiClient = apiClient;
    }

    /**
     * Only the first call's delegate and provider are used; arguments passed on later calls are
     * ignored.
     */
    public static VideoApiImpl getInstance(VideoApi delegate, SchedulerProvider apiClient) {
        if (instance == null) {
            synchronized (ServiceApiImpl.class) {
                if (instance == null) {
                    instance = new VideoApiImpl(delegate, apiClient);
                }
            }
        }
        return instance;
    }

    @Override
    public void requestCollectList(ResultCallback callback, int size, String recordId, int type) {
        // Like requestGroupVideos, this pages by an int size and a string id rather than the start
        // and end pair of the other paged calls.
        delegate.requestCollectList(callback, size, recordId, type);
    }

    @Override
    public void addCollect(ResultCallback callback, List<String> videoIds) {
        // The id list goes on as the same reference. An empty or null list is forwarded too,
        // because nothing here checks it.
        delegate.addCollect(callback, videoIds);
    }

    @Override
    public void cancelCollect(ResultCallback callback, List<String> videoIds) {
        // Takes the same List of video id strings as addCollect and deleteVideos.
        delegate.cancelCollect(callback, videoIds);
    }

    @Override
    public void requestVideoCategories(ResultCallback callback) {
        delegate.requestVideoCategories(callback);
    }

    @Override
    public void publishVideo(ResultCallback callback, List<VideoPicParams> videoPicParamList, String videoUrl, String itemId, String groupId, String videoName, String videoDesc, String videoRes) {
        // Seven values follow the callback. Only videoPicParamList is not a string, so swapping
        // two of the six strings would still compile.
        delegate.publishVideo(callback, videoPicParamList, videoUrl, itemId, groupId, videoName, videoDesc, videoRes);
    }

    @Override
    public void editVideo(ResultCallback callback, String videoId, List<VideoPicParams> videoPicParamList, String videoUrl, String itemId, String groupId, String videoName, String videoDesc) {
        // Same values as publishVideo, but with videoId first and no videoRes.
        delegate.editVideo(callback, videoId, videoPicParamList, videoUrl, itemId, groupId, videoName, videoDesc);
    }

    @Override
    public void requestGroupVideos(ResultCallback callback, String groupId, int size, String videoId, int type, String rowNum) {
        // size and type are ints here, while videoId stays a string.
        delegate.requestGroupVideos(callback, groupId, size, videoId, type, rowNum);
    }

    @Override
    public void requestVideo(ResultCallback callback, String videoId) {
        delegate.requestVideo(callback, videoId);
    }

    @Override
    public void searchVideo(ResultCallback callback, int start, int end, String type, String itemId, String keyWord) {
        // start comes before end, as in the other paged calls.
        delegate.searchVideo(callback, start, end, type, itemId, keyWord);
    }

    @Override
    public void requestPlayBackVideoList(ResultCallback callback, int start, int end, String plId) {
        // No range check: a start above end, or negative values, reach the delegate unchanged. For
        // example, start 20 with end 10 is sent as is.
        delegate.requestPlayBackVideoList(callback, start, end, plId);
    }

    @Override
    public void getHotDanceMusicList(ResultCallback callback, int start, int end) {
        // Takes only the callback and a start/end range, like getHotDanceTypeList, getHotDanceList
        // and getVideoKeywords.
        delegate.getHotDanceMusicList(callback, start, end);
    }

    @Override
    public void requestAudioVideos(ResultCallback callback, int start, int end, String audioId, String videoType) {
        // Same shape as requestCategoryVideos: a range, one id string, then videoType.
        delegate.requestAudioVideos(callback, start, end, audioId, videoType);
    }

    @Override
    public void getHotDanceTypeList(ResultCallback callback, int start, int end) {
        delegate.getHotDanceTypeList(callback, start, end);
    }

    @Override
    public void requestCategoryVideos(ResultCallback callback, int start, int end, String itemId, String videoType) {
        delegate.requestCategoryVideos(callback, start, end, itemId, videoType);
    }

    @Override
    public void getHotDanceList(ResultCallback callback, int start, int end) {
        delegate.getHotDanceList(callback, start, end);
    }

    @Override
    public void requestStarRank(ResultCallback callback, int start, int end, String userId) {
        // The range comes first, then the userId whose rank is requested.
        delegate.requestStarRank(callback, start, end, userId);
    }

    @Override
    public void requestDanceRank(ResultCallback callback, int start, int end, String type, String userId) {
        // Same as requestStarRank, with a type string inserted before userId.
        delegate.requestDanceRank(callback, start, end, type, userId);
    }

    @Override
    public void requestRankVideos(ResultCallback callback, int start, int end, String type) {
        // A range plus a type string, without any userId.
        delegate.requestRankVideos(callback, start, end, type);
    }

    @Override
    public void getMyMedals(ResultCallback callback) {
        // Only the callback is passed, as in requestVideoCategories, requestWebVideoLive and
        // requestHomeVideoList.
        delegate.getMyMedals(callback);
    }

    @Override
    public void getMedalDialog(ResultCallback callback, String medalId) {
        // The medal id passes unchanged as the only value besides the callback.
        delegate.getMedalDialog(callback, medalId);
    }

    @Override
    public void requestWebVideoLive(ResultCallback callback) {
        delegate.requestWebVideoLive(callback);
    }

    @Override
    public void studyVideo(ResultCallback callback, String videoId, List<String> groupIds) {
        // The group id list goes to the delegate as the same reference.
        delegate.studyVideo(callback, videoId, groupIds);
    }

    @Override
    public void getVideoKeywords(ResultCallback callback, int start, int end) {
        delegate.getVideoKeywords(callback, start, end);
    }

    @Override
    public void deleteVideos(ResultCallback callback, List<String> videoIds) {
        // Same list-of-ids shape as addCollect and cancelCollect, and likewise unchecked here.
        delegate.deleteVideos(callback, videoIds);
    }

    @Override
    public void requestShareUrl(ResultCallback callback, String videoId) {
        // The video id passes unchanged; whatever the delegate returns arrives through the
        // callback.
        delegate.requestShareUrl(callback, videoId);
    }

    @Override
    public void requestHomeVideoList(ResultCallback callback) {
        delegate.requestHomeVideoList(callback);
    }

}
