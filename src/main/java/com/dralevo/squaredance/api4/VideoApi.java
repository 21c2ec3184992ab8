/*
 * Declares the Retrofit endpoints behind VideoRepository. Each method maps a relative path to an
 * rx Observable of a response entity, so nothing is sent until that Observable is subscribed.
 * Every method except getStarRankList is a POST whose body is a PostParams built from a key map;
 * getStarRankList is a GET with query parameters. getVideoCateList and getHotDanceTypes share one
 * path but parse the reply into different entity types.
 */
package com.dralevo.squaredance.api4;

import com.dralevo.squaredance.entity.CollectEntity;
import com.dralevo.squaredance.entity.DanceRankEntity;
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.entity.HotDanceEntity;
import com.dralevo.squaredance.entity.HotDanceMusicEntity;
import com.dralevo.squaredance.entity.HotDanceTypeEntity;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyMedalDialogEntity;
import com.dralevo.squaredance.entity.MyMedalEntity;
import com.dralevo.squaredance.entity.PlayBackVideoEntity;
import com.dralevo.squaredance.entity.RankVideoEntity;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.entity.ShareVideoEntity;
import com.dralevo.squaredance.entity.StarRankNewEntity;
import com.dralevo.squaredance.entity.VideoCateEntity;
import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.squaredance.entity.VideoKeywordEntity;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.entity.WebVideoLiveEntity;
import com.dralevo.squaredance.params.PostParams;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface VideoApi {
    /**
     * The Java parameter named count is sent under the query key end.
     * VideoRepository.requestStarRank passes its end value here.
     */
    @GET(value = "choreographer/choreographer_sort_list")
    Observable<StarRankNewEntity> getStarRankList(@Query(value = "start") int start, @Query(value = "end") int count, @Query(value = "user_id") String user_id);

    /**
     * The body comes from requestCollectList and holds user_id, size, record_id and type.
     */
    @POST(value = "collect/list")
    Observable<CollectEntity> getCollectList(@Body PostParams postParams);

    /**
     * The body holds user_id and the video ids under list, the same shape deleteCollect receives.
     */
    @POST(value = "collect/add")
    Observable<MapEntity> addCollect(@Body PostParams postParams);

    /**
     * Same body shape as addCollect; only the path differs.
     */
    @POST(value = "collect/del")
    Observable<MapEntity> deleteCollect(@Body PostParams postParams);

    /**
     * Same path as getHotDanceTypes. Here the reply is parsed as VideoCateEntity, and
     * VideoRepository sends an empty body.
     */
    @POST(value = "video/get_cate_list")
    Observable<VideoCateEntity> getVideoCateList(@Body PostParams postParams);

    /**
     * item_id in this body is a list split from a comma-separated string, and video_desc and
     * video_res may be absent.
     */
    @POST(value = "video/pub")
    Observable<MapEntity> publishVideo(@Body PostParams postParams);

    /**
     * Receives the publishVideo body plus video_id, without video_res.
     */
    @POST(value = "video/edit_pub_video")
    Observable<MapEntity> editPublishVideo(@Body PostParams postParams);

    /**
     * The body always has group_id, size and user_id; video_id, row_num and type are optional.
     */
    @POST(value = "video/query")
    Observable<VideoListEntity> queryVideos(@Body PostParams postParams);

    /**
     * The body holds video_id and the current user's id.
     */
    @POST(value = "video/query_detail")
    Observable<VideoDetailsEntity> queryVideoDetail(@Body PostParams postParams);

    /**
     * 搜索视频
     */
    @POST(value = "search/video")
    Observable<SearchVideoEntity> searchVideo(@Body PostParams postParams);

    /**
     * 首页板块回放视频列表
     */
    @POST(value = "video/index/v1.2/plate_playback")
    Observable<PlayBackVideoEntity> getPlateVideos(@Body PostParams postParams);

    /**
     * 获取热门舞种音乐
     */
    @POST(value = "hot/audio")
    Observable<HotDanceMusicEntity> getHotAudios(@Body PostParams params);


    /**
     * 获取热门音乐对应的视频
     */
    @POST(value = "hot/audio/video")
    Observable<HotVideoListTypeEntity> getHotAudioVideos(@Body PostParams params);


    /**
     * 获取视频类别列表
     */
    @POST(value = "video/get_cate_list")
    Observable<HotDanceTypeEntity> getHotDanceTypes(@Body PostParams postParams);


    /**
     * 获取热门舞种视频
     */
    @POST(value = "hot/item/video")
    Observable<HotVideoListTypeEntity> getHotItemVideos(@Body PostParams postParams);

    /**
     * 获取热门舞队
     */
    @POST(value = "hot/group")
    Observable<HotDanceEntity> getHotGroups(@Body PostParams postParams);

    /**
     * @return 热门舞队排行
     */
    @POST(value = "hot/group_sort_list")
    Observable<DanceRankEntity> getHotGroupRank(@Body PostParams postParams);

    /**
     * The body holds start and end, plus type only when it is non-empty; VideoRepository reuses
     * code 2031 for plate playback.
     */
    @POST(value = "hot/video_sort_list")
    Observable<RankVideoEntity> getHotVideoRank(@Body PostParams postParams);

    /**
     * 获取用户勋章列表
     */
    @POST(value = "user/get_user_medal_list")
    Observable<MyMedalEntity> getMyMedals(@Body PostParams postParams);



    /**
     * 获取用户勋章
     */
    @POST(value = "user/get_user_medal")
    Observable<MyMedalDialogEntity> getMedalDialog(@Body PostParams postParams);





    /**
     * 获取首页 视频列表
     */
    @POST(value = "video/index/v1.2")
    Observable<HomeVideoEntity> getHomeVideos(@Body PostParams postParams);

    /**
     * 上报已学习舞段编号
     */
    @POST(value = "video/study/record/add")
    Observable<MapEntity> addStudyRecord(@Body PostParams postParams);

    /**
     * 获取搜索关键词
     */
    @POST(value = "search/video/keyword/list")
    Observable<VideoKeywordEntity> searchKeywordList(@Body PostParams postParams);

    /**
     * 删除视频
     */
    @POST(value = "video/del_pub_video")
    Observable<MapEntity> deletePublishVideo(@Body PostParams postParams);


    /**
     * 获取视频分享信息
     */
    @POST(value = "code2/get_share")
    Observable<ShareVideoEntity> getShareVideo(@Body PostParams postParams);

    /**
     * 获取频道视频列表
     */
    @POST(value = "channel/video_play_list")
    Observable<WebVideoLiveEntity> getChannelVideoList(@Body PostParams postParams);


}
