package com.dralevo.squaredance.api3;

import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.http.ResultCallback;

import java.util.List;

/**
 * 视频相关接口定义
 */
public interface VideoApi {
    /**
     * Every method takes a raw ResultCallback, so no result type is checked here and callers must
     * cast.
     */
    void getVideoList(ResultCallback callback);
    /**
     * locationId and showCount are ints; the same pair reappears in searchVideos and
     * getVideoRecommendations.
     */
    void getVideoPage(ResultCallback callback, int locationId, int showCount);

    void getVideoByTag(ResultCallback callback, int orderBy, int sort, String typeId);

    void searchVideos(ResultCallback callback, int locationId, int showCount, String key, String distance);

    void getVideoRanking(ResultCallback callback, int orderBy, int sort, String interfaceType, String typeId, String start);

    void getVideoComments(ResultCallback callback, int page, String userId, int sortByTime);

    void likeVideo(ResultCallback callback, String content);

    /**
     * duration is an int, while the upload type and url sit between the user id and the duration.
     */
    void uploadVideo(ResultCallback callback, String userId, int uploadType, String url, int duration, String ext);

    void uploadVideoPics(ResultCallback callback, String result, List<String> imgStr);

    /**
     * Takes a token, the picture list, the cover, a url, the storage bucket, a key prefix and a
     * local image path, in that order.
     */
    void uploadVideoWithPics(ResultCallback callback, String token, List<VideoPicParams> params, String coverPic, String url, String bucketName, String keyPrefix, String localImgPath);

    /**
     * deleteVideos, removeVideos and blockVideos all take a list of id strings with the same
     * signature.
     */
    void deleteVideos(ResultCallback callback, List<String> ids);

    /**
     * Seven string values follow the picture list, and an implementation sees them only by
     * position.
     */
    void updateVideoPics(ResultCallback callback, List<VideoPicParams> pics, String userId, String id, String userName, String phoneNumber, String districtId, String coverPic);

    void favoriteVideo(ResultCallback callback);

    void getFavoriteVideos(ResultCallback callback, int page, int showCount);

    void getVideoHistory(ResultCallback callback, int page, int showCount, String id);

    /**
     * The last argument is a cancellation token passed as a String.
     */
    void getVideoStats(ResultCallback callback, int page, int showCount, String userId, String cancellationToken);

    void unlikeVideo(ResultCallback callback, String content);

    void removeVideos(ResultCallback callback, List<String> ids);

    void shareVideo(ResultCallback callback);

    void getShareRecords(ResultCallback callback, int page, int showCount);

    void getVideoReplies(ResultCallback callback, int page, int showCount, String districtId);

    void getVideoReports(ResultCallback callback, int orderBy, int sort, String by, String districtId);

    void reportVideo(ResultCallback callback, String content);

    void blockVideos(ResultCallback callback, List<String> ids);

    void getVideoDetail(ResultCallback callback);

    void getVideoRecommendations(ResultCallback callback, int locationId, int showCount);
}
