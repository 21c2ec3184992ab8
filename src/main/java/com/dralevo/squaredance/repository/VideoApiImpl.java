package com.dralevo.squaredance.repository;

import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.api3.VideoApi;

import java.util.List;

/**
 * Passes every VideoApi call straight to the delegate; results arrive only through the given
 * callback.
 */
public class VideoApiImpl implements VideoApi {

    private final VideoApi delegate;
    private final SchedulerProvider apiClient;

    private static VideoApiImpl instance = null;

    private VideoApiImpl(VideoApi delegate, SchedulerProvider apiClient) {
        this.delegate = delegate;
        this.apiClient = apiClient;
    }

    /**
     * The first call fixes the delegate. Later calls return the same instance and ignore their
     * arguments.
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
    public void requestCollectList(ResultCallback callback, int commentId, String userId, int recordCount) {
        delegate.requestCollectList(callback, commentId, userId, recordCount);
    }

    @Override
    public void addCollect(ResultCallback callback, List<String> videoIds) {
        // The id list goes to the delegate as the same reference.
        delegate.addCollect(callback, videoIds);
    }

    @Override
    public void cancelCollect(ResultCallback callback, List<String> videoIds) {
        delegate.cancelCollect(callback, videoIds);
    }

    @Override
    public void requestVideoCategories(ResultCallback callback) {
        delegate.requestVideoCategories(callback);
    }

    @Override
    public void publishVideo(ResultCallback callback, List<VideoPicParams> videoPicParamList, String province, String city, String videoId, String streetView, String cover, String title) {
        // Seven of the eight arguments after the callback are strings in a fixed order, so a swap
        // still compiles.
        delegate.publishVideo(callback, videoPicParamList, province, city, videoId, streetView, cover, title);
    }

    @Override
    public void editVideo(ResultCallback callback, String height, List<VideoPicParams> uploadPicParamList, String picType, String streetView, String userId, String videoPicName, String title) {
        // height is a string here, while requestGroupVideos takes it as an int.
        delegate.editVideo(callback, height, uploadPicParamList, picType, streetView, userId, videoPicName, title);
    }

    @Override
    public void requestGroupVideos(ResultCallback callback, String cover, int height, String province, int city, String videoId) {
        // height and city are ints here, while province stays a string.
        delegate.requestGroupVideos(callback, cover, height, province, city, videoId);
    }

    @Override
    public void requestVideo(ResultCallback callback, String videoId) {
        delegate.requestVideo(callback, videoId);
    }

    @Override
    public void searchVideo(ResultCallback callback, int limit, int offset, String playUrl, String videoId, String lat) {
        // limit comes before offset, as in the other paged calls.
        delegate.searchVideo(callback, limit, offset, playUrl, videoId, lat);
    }

    @Override
    public void requestPlayBackVideoList(ResultCallback callback, int videoTag, int status, String updateTime) {
        delegate.requestPlayBackVideoList(callback, videoTag, status, updateTime);
    }

    @Override
    public void getHotDanceMusicList(ResultCallback callback, int limit, int offset) {
        delegate.getHotDanceMusicList(callback, limit, offset);
    }

    @Override
    public void requestAudioVideos(ResultCallback callback, int limit, int offset, String status, String updateTime) {
        delegate.requestAudioVideos(callback, limit, offset, status, updateTime);
    }

    @Override
    public void getHotDanceTypeList(ResultCallback callback, int videoId, int likeCounts) {
        delegate.getHotDanceTypeList(callback, videoId, likeCounts);
    }

    @Override
    public void requestCategoryVideos(ResultCallback callback, int limit, int offset, String playTime, String playVolume) {
        delegate.requestCategoryVideos(callback, limit, offset, playTime, playVolume);
    }

    @Override
    public void getHotDanceList(ResultCallback callback, int videoId, int viewCounts) {
        delegate.getHotDanceList(callback, videoId, viewCounts);
    }

    @Override
    public void requestStarRank(ResultCallback callback, int limit, int offset, String userId) {
        delegate.requestStarRank(callback, limit, offset, userId);
    }

    @Override
    public void requestDanceRank(ResultCallback callback, int videoId, int likeCounts, String offset, String reportTime) {
        // offset is a string here, while the paged calls take it as an int.
        delegate.requestDanceRank(callback, videoId, likeCounts, offset, reportTime);
    }

    @Override
    public void requestRankVideos(ResultCallback callback, int replyId, int recordCount, String userId) {
        delegate.requestRankVideos(callback, replyId, recordCount, userId);
    }

    @Override
    public void getMyMedals(ResultCallback callback) {
        delegate.getMyMedals(callback);
    }

    @Override
    public void getMedalDialog(ResultCallback callback, String videoId) {
        delegate.getMedalDialog(callback, videoId);
    }

    @Override
    public void requestWebVideoLive(ResultCallback callback) {
        delegate.requestWebVideoLive(callback);
    }

    @Override
    public void studyVideo(ResultCallback callback, String city, List<String> imgUrlList) {
        // The image URL list goes to the delegate as the same reference.
        delegate.studyVideo(callback, city, imgUrlList);
    }

    @Override
    public void getVideoKeywords(ResultCallback callback, int limit, int offset) {
        delegate.getVideoKeywords(callback, limit, offset);
    }

    @Override
    public void deleteVideos(ResultCallback callback, List<String> videoIds) {
        delegate.deleteVideos(callback, videoIds);
    }

    @Override
    public void requestShareUrl(ResultCallback callback, String videoId) {
        delegate.requestShareUrl(callback, videoId);
    }

    @Override
    public void requestHomeVideoList(ResultCallback callback) {
        delegate.requestHomeVideoList(callback);
    }

}
