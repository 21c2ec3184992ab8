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
    public void getVideoComments(ResultCallback callback, int commentId, String userId, int recordCount) {
        delegate.getVideoComments(callback, commentId, userId, recordCount);
    }

    @Override
    public void deleteVideos(ResultCallback callback, List<String> videoIds) {
        // The id list goes to the delegate as the same reference.
        delegate.deleteVideos(callback, videoIds);
    }

    @Override
    public void removeVideos(ResultCallback callback, List<String> videoIds) {
        delegate.removeVideos(callback, videoIds);
    }

    @Override
    public void getVideoList(ResultCallback callback) {
        delegate.getVideoList(callback);
    }

    @Override
    public void updateVideoPics(ResultCallback callback, List<VideoPicParams> videoPicParamList, String province, String city, String videoId, String streetView, String cover, String title) {
        // Seven of the eight arguments after the callback are strings in a fixed order, so a swap
        // still compiles.
        delegate.updateVideoPics(callback, videoPicParamList, province, city, videoId, streetView, cover, title);
    }

    @Override
    public void uploadVideoWithPics(ResultCallback callback, String height, List<VideoPicParams> uploadPicParamList, String picType, String streetView, String userId, String videoPicName, String title) {
        // height is a string here, while uploadVideo takes it as an int.
        delegate.uploadVideoWithPics(callback, height, uploadPicParamList, picType, streetView, userId, videoPicName, title);
    }

    @Override
    public void uploadVideo(ResultCallback callback, String cover, int height, String province, int city, String videoId) {
        // height and city are ints here, while province stays a string.
        delegate.uploadVideo(callback, cover, height, province, city, videoId);
    }

    @Override
    public void likeVideo(ResultCallback callback, String videoId) {
        delegate.likeVideo(callback, videoId);
    }

    @Override
    public void getVideoRanking(ResultCallback callback, int limit, int offset, String playUrl, String videoId, String lat) {
        // limit comes before offset, as in the other paged calls.
        delegate.getVideoRanking(callback, limit, offset, playUrl, videoId, lat);
    }

    @Override
    public void getVideoByTag(ResultCallback callback, int videoTag, int status, String updateTime) {
        delegate.getVideoByTag(callback, videoTag, status, updateTime);
    }

    @Override
    public void getVideoPage(ResultCallback callback, int limit, int offset) {
        delegate.getVideoPage(callback, limit, offset);
    }

    @Override
    public void searchVideos(ResultCallback callback, int limit, int offset, String status, String updateTime) {
        delegate.searchVideos(callback, limit, offset, status, updateTime);
    }

    @Override
    public void getFavoriteVideos(ResultCallback callback, int videoId, int likeCounts) {
        delegate.getFavoriteVideos(callback, videoId, likeCounts);
    }

    @Override
    public void getVideoStats(ResultCallback callback, int limit, int offset, String playTime, String playVolume) {
        delegate.getVideoStats(callback, limit, offset, playTime, playVolume);
    }

    @Override
    public void getShareRecords(ResultCallback callback, int videoId, int viewCounts) {
        delegate.getShareRecords(callback, videoId, viewCounts);
    }

    @Override
    public void getVideoHistory(ResultCallback callback, int limit, int offset, String userId) {
        delegate.getVideoHistory(callback, limit, offset, userId);
    }

    @Override
    public void getVideoReports(ResultCallback callback, int videoId, int likeCounts, String offset, String reportTime) {
        // offset is a string here, while the paged calls take it as an int.
        delegate.getVideoReports(callback, videoId, likeCounts, offset, reportTime);
    }

    @Override
    public void getVideoReplies(ResultCallback callback, int replyId, int recordCount, String userId) {
        delegate.getVideoReplies(callback, replyId, recordCount, userId);
    }

    @Override
    public void favoriteVideo(ResultCallback callback) {
        delegate.favoriteVideo(callback);
    }

    @Override
    public void shareVideo(ResultCallback callback, String videoId) {
        delegate.shareVideo(callback, videoId);
    }

    @Override
    public void getVideoDetail(ResultCallback callback) {
        delegate.getVideoDetail(callback);
    }

    @Override
    public void uploadVideoPics(ResultCallback callback, String city, List<String> imgUrlList) {
        // The image URL list goes to the delegate as the same reference.
        delegate.uploadVideoPics(callback, city, imgUrlList);
    }

    @Override
    public void getVideoRecommendations(ResultCallback callback, int limit, int offset) {
        delegate.getVideoRecommendations(callback, limit, offset);
    }

    @Override
    public void blockVideos(ResultCallback callback, List<String> videoIds) {
        delegate.blockVideos(callback, videoIds);
    }

    @Override
    public void reportVideo(ResultCallback callback, String videoId) {
        delegate.reportVideo(callback, videoId);
    }

    @Override
    public void unlikeVideo(ResultCallback callback) {
        delegate.unlikeVideo(callback);
    }

}
