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
    void requestVideoCategories(ResultCallback listener);
    /**
     * start and end are ints; the same pair reappears in searchVideo and getVideoKeywords.
     */
    void getHotDanceMusicList(ResultCallback listener, int start, int end);

    void requestPlayBackVideoList(ResultCallback listener, int start, int end, String pl_id);

    void requestAudioVideos(ResultCallback listener, int start, int end, String audio_id, String video_type);

    void searchVideo(ResultCallback listener, int start, int end, String type, String item_id, String key_word);

    void requestCollectList(ResultCallback listener, int size, String record_id, int type);

    void requestVideo(ResultCallback listener, String video_id);

    /**
     * size and type are ints, while the video id sits between them.
     */
    void requestGroupVideos(ResultCallback listener, String group_id, int size, String video_id, int type, String row_no);

    void studyVideo(ResultCallback listener, String video_id, List<String> list);

    /**
     * Takes the video id, the picture list, the video url, the item ids, the group id, the name
     * and a description, in that order.
     */
    void editVideo(ResultCallback listener, String video_id, List<VideoPicParams> list, String video_url, String item_id, String group_id, String video_name, String video_desc);

    /**
     * addCollect, cancelCollect and deleteVideos all take a list of id strings with the same
     * signature.
     */
    void addCollect(ResultCallback listener, List<String> list);

    /**
     * Six string values follow the picture list, and an implementation sees them only by
     * position.
     */
    void publishVideo(ResultCallback listener, List<VideoPicParams> list, String video_url, String item_id, String group_id, String video_name, String video_desc, String video_res);

    void getMyMedals(ResultCallback listener);

    void getHotDanceTypeList(ResultCallback listener, int start, int end);

    void requestStarRank(ResultCallback listener, int start, int end, String user_id);

    void requestCategoryVideos(ResultCallback listener, int start, int end, String group_id, String video_type);

    void getMedalDialog(ResultCallback listener, String medal_id);

    void cancelCollect(ResultCallback listener, List<String> list);

    void requestHomeVideoList(ResultCallback listener);

    void getHotDanceList(ResultCallback listener, int start, int end);

    void requestRankVideos(ResultCallback listener, int start, int end, String type);

    void requestDanceRank(ResultCallback listener, int start, int end, String type, String user_id);

    void requestShareUrl(ResultCallback listener, String video_id);

    void deleteVideos(ResultCallback listener, List<String> list);

    void requestWebVideoLive(ResultCallback listener);

    void getVideoKeywords(ResultCallback listener, int start, int end);
}
