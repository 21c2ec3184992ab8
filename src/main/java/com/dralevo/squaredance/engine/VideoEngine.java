/*
 * Builds and sends the app's video API requests: home feed, video lists and details, comments,
 * likes, sharing, publishing, editing and deleting, search, collect, download and watch records,
 * hot dance and music listings, study records and live lists. Each method creates a new
 * HttpManager bound to the caller's callback and appends an endpoint path to the base address in
 * domin. Most methods also fill a JSONObject with parameters, often including the current user's
 * uid from SPEngine. The request is then posted with a request id and an entity class; methods
 * return nothing, so results reach the caller only through the callback.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.CollectEntity;
import com.dralevo.squaredance.entity.HotDanceEntity;
import com.dralevo.squaredance.entity.HotDanceMusicEntity;
import com.dralevo.squaredance.entity.HotDanceTypeEntity;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.entity.ShareVideoEntity;
import com.dralevo.squaredance.entity.VideoCateEntity;
import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.squaredance.entity.VideoHomeEntity;
import com.dralevo.squaredance.entity.VideoKeywordEntity;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.entity.WebVideoLiveEntity;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides the constant base address, so calls on one instance do not affect each
 * other and the class can be created wherever a request is needed.
 */
public class VideoEngine {

    /**
     * Base address ending in a slash; every endpoint path below is appended without a leading
     * slash, so "video/index" becomes the base followed directly by video/index.
     */
    private final String domin = "https://api.squaredance.example/v1/";

    /**
     * 视频首页
     */
    public void requestVideoHome(OnRequestCallBack callBack) {
        try {
            // A new HttpManager per call keeps each request's callback and token flag separate
            // from every other request.
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "video/index";

            // Uses the overload without a parameter object and without setUseToken, passing
            // VideoHomeEntity.class as the response type.
            httpManager.post(RequestFactory.REQID_VIDEO_HOME, url, VideoHomeEntity.class);
        } catch (Exception e) {
            // Any exception while building or posting is only printed, so the post may be skipped
            // and the caller gets no return value to notice it.
            e.printStackTrace();
        }
    }

    /**
     * 视频列表
     */
    public void requestVideoQuery(OnRequestCallBack callBack, String groupId, int size, String videoId, int type) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            // Token use is switched on before post, as in every method here that sets it.
            httpManager.setUseToken(true);
            String url = domin + "video/query";
            JSONObject params = new JSONObject();
            params.put("group_id", groupId);
            params.put("size", size);
            // The uid is read from stored user info on each call; if that lookup throws, the catch
            // block below swallows it and no request is posted.
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // TextUtils.isEmpty is true for both null and "", so either value leaves video_id out
            // of the request entirely.
            if (!TextUtils.isEmpty(videoId)) {
                params.put("video_id", videoId);
            }
            // A type of 0 is treated as "not set" and omitted, so 0 can never be sent explicitly;
            // type 2 is sent as "type":2.
            if (type != 0) {
                params.put("type", type);
            }
            httpManager.post(RequestFactory.REQID_VIDEO_QUERY, url, VideoListEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频详情
     */
    public void requestVideoQueryDetail(OnRequestCallBack callBack, String rs_video_id) {
        try {
            // Unlike requestVideoQuery, no token flag is set for the detail request.
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "video/query_detail";
            JSONObject params = new JSONObject();
            // With Android's JSONObject, putting a null value removes the key, so a null
            // rs_video_id means the request carries no video_id at all.
            params.put("video_id", rs_video_id);
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            httpManager.post(RequestFactory.REQID_VIDEO_QUERY_DETAIL, url, VideoDetailsEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文字评论接口
     */
    public void requestVideoPublish(OnRequestCallBack callBack, String vid, String commObjId, String content, String type) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "comment/publish";
            JSONObject params = new JSONObject();
            // The video id goes under original_id and the commented object's id under comm_obj_id;
            // type is sent as the caller's string, not as a number.
            params.put("original_id", vid);
            params.put("comm_obj_id", commObjId);
            params.put("content", content);
            params.put("type", type);
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            // The request id is the literal 3017 rather than a RequestFactory constant, so
            // searching for REQID_ names will not find this request.
            httpManager.post(3017, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点赞接口
     */
    public void requestVideoLikes(OnRequestCallBack callBack, String id, String type) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "likes/click";
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // The liked item's id is sent as like_id, and type is passed through as a string.
            params.put("like_id", id);
            params.put("type", type);

            // Like the comment request, this uses a literal id, 3018, instead of a RequestFactory
            // constant.
            httpManager.post(3018, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享视频信息
     */
    public void requestShareVideoInfo(OnRequestCallBack callBack, String videoId) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "code2/get_share";
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            params.put("video_id", videoId);
            // The token flag is set after the parameters are built but still before post, which is
            // the order that matters.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_VIDEO_SHAREINFO, url, ShareVideoEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with no parameters to video/get_cate_list and reads the reply as VideoCateEntity;
     * requestHotDanceType posts to the same path with start and end, a different request id and
     * HotDanceTypeEntity.
     */
    public void requestVideoCateList(OnRequestCallBack callBack) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "video/get_cate_list";

            httpManager.post(RequestFactory.REQID_VIDEO_CATE_LIST, url, VideoCateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*
     * 视频编辑相关
	 */

    /**
     * 视频发布
     */
    public void requestVideoPub(OnRequestCallBack callBack, List<VideoPicParams> videoPicParams,
                                String videoUrl, String itemId, String groupId,
                                String videoName, String videoDesc, String videoRes) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            // Publishing requires the token, like every other write request in this class.
            httpManager.setUseToken(true);
            String url = domin + "video/pub";
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            // Each picture becomes an object with is_cover and visit_url, in list order; an empty
            // list sends an empty array, and a null list throws, so nothing is posted.
            for (VideoPicParams v : videoPicParams) {
                JSONObject object = new JSONObject();
                object.put("is_cover", v.is_cover);
                object.put("visit_url", v.visit_url);
                array.put(object);
            }
            params.put("video_pic_list", array);
            params.put("video_url", videoUrl);
            Logger.d("item_id", "item_id = " + itemId);
            // The comma-separated ids become a JSON array of strings: "3,7" gives ["3","7"], a
            // trailing comma is dropped ("3,7," gives the same two), "" gives [""], and a null
            // itemId throws before any post.
            String[] strings = itemId.split(",");
            JSONArray itemArray = new JSONArray();
            for (String str : strings) {
                itemArray.put(str);
            }
            params.put("item_id", itemArray);
            params.put("group_id", groupId);
            params.put("video_name", videoName);
            // Description and resolution are optional and are left out when null or empty, while
            // the name and group are always sent.
            if (!TextUtils.isEmpty(videoDesc)) {
                params.put("video_desc", videoDesc);
            }
            if (!TextUtils.isEmpty(videoRes)) {
                params.put("video_res", videoRes);
            }
            httpManager.post(RequestFactory.REQID_VIDEO_PUB, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频修改
     */
    public void requestVideoEdit(OnRequestCallBack callBack, String videoId, List<VideoPicParams> videoPicParams,
                                 String videoUrl, String itemId, String groupId,
                                 String videoName, String videoDesc) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "video/edit_pub_video";
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            // Same picture loop as publishing, except that a picture is sent with video_pic_id
            // only when it has one.
            for (VideoPicParams v : videoPicParams) {
                JSONObject object = new JSONObject();
                // Pictures without an id are sent with only is_cover and visit_url.
                if (!TextUtils.isEmpty(v.video_pic_id)) {
                    object.put("video_pic_id", v.video_pic_id);
                }
                object.put("is_cover", v.is_cover);
                object.put("visit_url", v.visit_url);
                array.put(object);
            }
            params.put("video_pic_list", array);
            // video_id selects the video being edited; unlike publishing, no video_res parameter
            // exists here.
            params.put("video_id", videoId);
            params.put("video_url", videoUrl);
            Logger.d("item_id", "item_id = " + itemId);
            // Same split as in requestVideoPub: "3,7" becomes ["3","7"].
            String[] strings = itemId.split(",");
            JSONArray itemArray = new JSONArray();
            for (String str : strings) {
                itemArray.put(str);
            }
            params.put("item_id", itemArray);
            params.put("group_id", groupId);
            params.put("video_name", videoName);
            if (!TextUtils.isEmpty(videoDesc)) {
                params.put("video_desc", videoDesc);
            }

            httpManager.post(RequestFactory.REQID_VIDEO_EDIT, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频删除
     */
    public void requestVideoDelete(OnRequestCallBack callBack, List<String> videoIds) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "video/del_pub_video";
            JSONObject params = new JSONObject();
            JSONArray array = new JSONArray();
            // Ids are copied in order, duplicates included; an empty list sends an empty video_ids
            // array.
            for (String str : videoIds) {
                array.put(str);
            }
            params.put("video_ids", array);
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            // Set late but still before post, so the delete request carries the token.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_VIDEO_DELETE, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*
     * 视频搜索相关
	 */

    /**
     * 视频搜索关键字
     */
    public void requestVideoKeyword(OnRequestCallBack callBack, int start, int end) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "search/video/keyword/list";
            JSONObject params = new JSONObject();
            // start and end are sent as given, with no check that start is not above end or that
            // either is non-negative.
            params.put("start", start);
            params.put("end", end);
            httpManager.post(RequestFactory.REQID_VIDEO_KEYWORD, url, VideoKeywordEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频搜索
     */
    public void requestVideoSearch(OnRequestCallBack callBack, int start, int end, String type, String itemId,
                                   String keyWord) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "search/video";
            JSONObject params = new JSONObject();
            params.put("start", start);
            params.put("end", end);
            // Each of type, item_id and key_word is an independent optional filter: any that is
            // null or empty is omitted, so a call with all three empty sends only start and end.
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }
            if (!TextUtils.isEmpty(itemId)) {
                params.put("item_id", itemId);
            }
            if (!TextUtils.isEmpty(keyWord)) {
                params.put("key_word", keyWord);
            }
            httpManager.post(RequestFactory.REQID_VIDEO_SEARCH, url, SearchVideoEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏列表
     */
    public void requestCollectList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            // The collect, download and watch methods below share one layout: a
            // size/record_id/type query for lists and a uid plus "list" array for add and delete.
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            params.put("size", size);
            // record_id is put even when null, which with Android's JSONObject removes the key
            // instead of sending a null value.
            params.put("record_id", record_id);
            // Unlike requestVideoQuery, type is always sent here, including 0.
            params.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "collect/list";
            httpManager.post(RequestFactory.REQID_COLLECT_LIST, url, CollectEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏删除
     */
    public void requestCollectDel(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            // Ids are placed in a "list" array in order, duplicates kept; add and delete build the
            // same body and differ only in path and request id.
            for (String gid : gids) {
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "collect/del";
            httpManager.post(RequestFactory.REQID_COLLECT_DEL, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏添加
     */
    public void requestCollectAdd(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            for (String gid : gids) {
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "collect/add";
            httpManager.post(RequestFactory.REQID_COLLECT_ADD, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载列表
     */
    public void requestDownloadList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            params.put("size", size);
            params.put("record_id", record_id);
            // Same parameter handling as requestCollectList, including null record_id dropping the
            // key.
            params.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "download/list";
            // The response type is the generic MapEntity, whereas the collect list uses
            // CollectEntity.
            httpManager.post(RequestFactory.REQID_DOWNLOAD_LIST, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载删除
     */
    public void requestDownloadDel(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            for (String gid : gids) {
                // Same array building as requestCollectDel.
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "download/del";
            httpManager.post(RequestFactory.REQID_DOWNLOAD_DEL, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载添加
     */
    public void requestDownloadAdd(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            for (String gid : gids) {
                // Same array building as requestCollectAdd.
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "download/add";
            httpManager.post(RequestFactory.REQID_DOWNLOAD_ADD, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 观看列表
     */
    public void requestWatchList(OnRequestCallBack callBack, int size, String record_id, int type) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            params.put("size", size);
            params.put("record_id", record_id);
            // type is always sent, including 0, as in the other list queries.
            params.put("type", type);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "download/list";
            // The request id REQID_WATCH_LIST is what distinguishes this list request in the
            // callback from the download list request.
            httpManager.post(RequestFactory.REQID_WATCH_LIST, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 观看删除
     */
    public void requestWatchDel(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            for (String gid : gids) {
                // Ids are copied in order into the "list" array, as in the other delete requests.
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "watch/del";
            httpManager.post(RequestFactory.REQID_WATCH_DEL, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 观看添加
     */
    public void requestWatchAdd(OnRequestCallBack callBack, List<String> gids) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray array = new JSONArray();
            for (String gid : gids) {
                // Same body layout as requestWatchDel; only the path and request id differ.
                array.put(gid);
            }
            params.put("list", array);
            HttpManager httpManager = new HttpManager(callBack);
            httpManager.setUseToken(true);
            String url = domin + "watch/add";
            httpManager.post(RequestFactory.REQID_WATCH_ADD, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取舞种信息
     */
    public void requestHotDance(OnRequestCallBack callBack, int start, int end) {
        try {
            // No token flag is set for this listing, nor for the other hot-list and search
            // requests.
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "hot/group";

            JSONObject params = new JSONObject();
            // start and end bound the range requested and are passed through unchecked.
            params.put("start", start);
            params.put("end", end);
            httpManager.post(RequestFactory.REQID_HOT_DANCE, url, HotDanceEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 热门音乐
     */
    public void requestHotDanceMusic(OnRequestCallBack callBack, int start, int end) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "hot/audio";

            // Same start/end range parameters as requestHotDance, with HotDanceMusicEntity as the
            // response type.
            JSONObject params = new JSONObject();
            params.put("start", start);
            params.put("end", end);
            httpManager.post(RequestFactory.REQID_DANCE_MUSIC, url, HotDanceMusicEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists videos tied to one audio_id, filtered by video_type, over the start/end range; the
     * reply is HotVideoListTypeEntity, as in requestHotDanceTypeList.
     */
    public void requestHotDanceMusicList(OnRequestCallBack callBack, int start, int end, String audio_id, String video_type) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "hot/audio/video";

            JSONObject params = new JSONObject();
            params.put("start", start);
            params.put("end", end);
            // A null audio_id or video_type removes that key from the request rather than sending
            // null.
            params.put("audio_id", audio_id);
            params.put("video_type", video_type);
            httpManager.post(RequestFactory.REQID_DANCE_MUSIC_LIST, url, HotVideoListTypeEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 热门分类
     */
    public void requestHotDanceType(OnRequestCallBack callBack, int start, int end) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "video/get_cate_list";

            // Sends the start/end range that requestVideoCateList leaves out.
            JSONObject params = new JSONObject();
            params.put("start", start);
            params.put("end", end);
            httpManager.post(RequestFactory.REQID_HOT_DANCE_TYPE_LIST, url, HotDanceTypeEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists videos for one item_id, filtered by video_type, over the start/end range; it mirrors
     * requestHotDanceMusicList except for the path, key name and request id.
     */
    public void requestHotDanceTypeList(OnRequestCallBack callBack, int start, int end, String item_id, String video_type) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            String url = domin + "hot/item/video";

            JSONObject params = new JSONObject();
            params.put("start", start);
            params.put("end", end);
            // A null item_id or video_type removes that key from the request instead of sending
            // null.
            params.put("item_id", item_id);
            params.put("video_type", video_type);
            httpManager.post(RequestFactory.REQID_HOT_DANCE_TYPE, url, HotVideoListTypeEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新学习记录
     */
    public void requestStudyVideo(OnRequestCallBack callBack, String video_id, List<String> group_ids) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            // Recording study progress needs the token, like the other write requests.
            httpManager.setUseToken(true);
            String url = domin + "video/study/record/add";

            JSONObject params = new JSONObject();
            JSONArray array = new JSONArray();
            // Each group id is added in order to group_ids; an empty list records the video with
            // an empty array, and a null list throws so nothing is posted.
            for (String group_id : group_ids) {
                array.put(group_id);
            }
            params.put("video_id", video_id);
            params.put("group_ids", array);
            params.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            httpManager.post(RequestFactory.REQID_STUDY_VIDEO, url, MapEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播视频列表
     */
    public void requestVideoLiveList(OnRequestCallBack callBack) {
        try {
            HttpManager httpManager = new HttpManager(callBack);
            // The live list takes no parameters and no token.
            String url = domin + "channel/video_play_list";

            // Uses the overload without parameters and reads the reply as WebVideoLiveEntity.
            httpManager.post(RequestFactory.REQID_VIDEO_LIVE, url, WebVideoLiveEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
