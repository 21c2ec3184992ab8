/*
 * Builds and sends the app's dance-video HTTP requests. Each method assembles a JSON body from its
 * arguments and, where needed, the signed-in user's id read from UserPrefs. It then hands that
 * body to a new HttpManager along with a request code, an endpoint URL and the entity class the
 * reply is parsed into. Replies come back only through the ResultCallback passed in: no method
 * returns data, and the instance keeps no state beyond the fixed base URL. Per-request flags
 * (token, cache, last cache) are always set on the HttpManager before post is called. Anything
 * thrown while building or sending is printed and passed to ErrorReporter, and the method returns
 * without rethrowing.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api3.VideoApi;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.engine.RequestFactory;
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
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call creates its own HttpManager, so the token or cache flags set in one method never
 * carry over to another call.
 */
public class DanceApi implements VideoApi {

    /**
     * Endpoint paths below are appended with no separator, as in baseUrl + "collect/list", so the
     * configured base URL plus version must already end with the path separator.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    /**
     * Pages through the current user's collected items. size and type are always sent, zero
     * included. With Android's org.json, putting a null record_id removes the key instead of
     * sending a JSON null.
     */
    @Override
    public void requestCollectList(ResultCallback listener, int size, String record_id, int type) {

        try {
            String httpUrl = baseUrl + "collect/list";
            JSONObject jsonObject = new JSONObject();
            // The user id is read at call time, so it follows whoever is signed in now. Anything
            // thrown by this lookup skips the post and lands in the catch below.
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            jsonObject.put("size", size);
            jsonObject.put("record_id", record_id);
            jsonObject.put("type", type);
            HttpManager http = new HttpManager(listener);
            // All three collect endpoints set the token flag. The public hot-list and search
            // requests further down never set it.
            http.setUseToken(true);
            // post takes the request code, the URL, the class the reply is parsed into and the
            // body, in that order.
            http.post(RequestFactory.REQID_COLLECT_LIST, httpUrl, CollectEntity.class, jsonObject);
        } catch (Exception e) {
            // Every catch in this class both prints and reports the exception. Nothing here calls
            // the listener on failure, so a caller waiting on it gets no error callback from this
            // code.
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void addCollect(ResultCallback listener, List<String> list) {
        try {
            // The ids go to collect/add, the counterpart of cancelCollect' collect/del, with the
            // same body shape. An empty list sends "list": [].
            String httpUrl = baseUrl + "collect/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray jsonArray = new JSONArray();
            // Duplicates are kept, so ["a","a"] sends both entries. A null list throws in this
            // loop, and the catch reports it before anything is posted.
            for (String str : list) {
                jsonArray.put(str);
            }
            jsonObject.put("list", jsonArray);
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            http.post(RequestFactory.REQID_COLLECT_ADD, httpUrl, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void cancelCollect(ResultCallback listener, List<String> list) {
        try {
            // The same body as addCollect, posted to collect/del. An empty list is still sent as
            // an empty array.
            String httpUrl = baseUrl + "collect/del";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray jsonArray = new JSONArray();
            // The loop behaves as in addCollect: ids keep their order, and a null list aborts
            // before the post.
            for (String str : list) {
                jsonArray.put(str);
            }
            jsonObject.put("list", jsonArray);
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            http.post(RequestFactory.REQID_COLLECT_DEL, httpUrl, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Posts with no JSON body and without the token flag, through the post overload that takes no
     * JSONObject.
     */
    @Override
    public void requestVideoCategories(ResultCallback listener) {
        try {
            String httpUrl = baseUrl + "video/get_cate_list";
            HttpManager http = new HttpManager(listener);
            http.post(RequestFactory.REQID_VIDEO_CATE_LIST, httpUrl, VideoCateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Publishes a new video. The body holds the picture list, the video URL, the item ids split on
     * commas, the group and the name. video_desc and video_res are added only when non-empty.
     */
    @Override
    public void publishVideo(ResultCallback listener, List<VideoPicParams> list, String video_url, String item_id, String group_id,
                                String video_name, String video_desc, String video_res) {
        try {
            String httpUrl = baseUrl + "video/pub";
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray cover_array = new JSONArray();
            // Each picture becomes an object holding is_cover and visit_url only; no picture id is
            // sent on publish. An empty list still sends "video_pic_list": [].
            for (VideoPicParams params : list) {
                JSONObject params_json = new JSONObject();
                params_json.put("is_cover", params.is_cover);
                params_json.put("visit_url", params.visit_url);
                cover_array.put(params_json);
            }
            jsonObject.put("video_pic_list", cover_array);

            jsonObject.put("video_url", video_url);

            // The raw string is logged before splitting, so a null item_id still logs "item_id =
            // null" before the split throws.
            Logger.d("item_id", "item_id = " + item_id);
            // Only trailing empty pieces are dropped: ",3" gives ["","3"] and "3,,7" gives
            // ["3","","7"]. A null item_id throws here, so nothing is posted.
            String[] item = item_id.split(",");
            JSONArray item_json = new JSONArray();
            for (String item_str : item) {
                item_json.put(item_str);
            }
            jsonObject.put("item_id", item_json);

            // group_id and video_name are put unconditionally. A null value for either removes
            // that key under org.json rather than failing.
            jsonObject.put("group_id", group_id);
            jsonObject.put("video_name", video_name);
            // TextUtils.isEmpty is true for both null and "", so a blank description is left out
            // of the body.
            if (!TextUtils.isEmpty(video_desc)) {
                jsonObject.put("video_desc", video_desc);
            }

            // video_res follows the same rule as video_desc. It exists only on publish; editVideo
            // has no such field.
            if (!TextUtils.isEmpty(video_res)) {
                jsonObject.put("video_res", video_res);
            }
            http.post(RequestFactory.REQID_VIDEO_PUB, httpUrl, MapEntity.class, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Edits a published video. It posts the same kind of body as publishVideo to a different path,
     * adds video_id, and can carry existing picture ids.
     */
    @Override
    public void editVideo(ResultCallback listener, String video_id, List<VideoPicParams> list, String video_url, String item_id,
                                    String group_id, String video_name, String video_desc) {
        try {
            String httpUrl = baseUrl + "video/edit_pub_video";
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray cover_array = new JSONArray();
            for (VideoPicParams params : list) {
                JSONObject params_json = new JSONObject();
                // Entries whose video_pic_id is null or empty omit the key, so one list can mix
                // pictures with ids and pictures without them.
                if(!TextUtils.isEmpty(params.video_pic_id)){
                    params_json.put("video_pic_id",params.video_pic_id);
                }
                params_json.put("is_cover", params.is_cover);
                params_json.put("visit_url", params.visit_url);
                cover_array.put(params_json);
            }
            jsonObject.put("video_pic_list", cover_array);

            // video_id is always put, so the edit endpoint receives it on every call.
            jsonObject.put("video_id", video_id);

            jsonObject.put("video_url", video_url);

            Logger.d("item_id", "item_id = " + item_id);
            // Same split as in publishVideo: "3,7" gives ["3","7"], a trailing comma adds
            // nothing, an empty string gives [""], and null aborts the request.
            String[] item = item_id.split(",");
            JSONArray item_json = new JSONArray();
            for (String item_str : item) {
                item_json.put(item_str);
            }
            jsonObject.put("item_id", item_json);

            jsonObject.put("group_id", group_id);
            jsonObject.put("video_name", video_name);
            if (!TextUtils.isEmpty(video_desc)) {
                jsonObject.put("video_desc", video_desc);
            }

            http.post(RequestFactory.REQID_VIDEO_EDIT, httpUrl, MapEntity.class, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages videos of one group. group_id, size and user_id are always sent; video_id and row_no
     * only when non-empty; type only when non-zero.
     */
    @Override
    public void requestGroupVideos(ResultCallback listener, String group_id, int size, String video_id, int type, String row_no) {
        try {
            String httpUrl = baseUrl + "video/query";
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", group_id);
            jsonObject.put("size", size);
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            if (!TextUtils.isEmpty(video_id)) {
                jsonObject.put("video_id", video_id);
            }
            if (!TextUtils.isEmpty(row_no)) {
                // The row_no argument goes out under the key row_num, not row_no.
                jsonObject.put("row_num", row_no);
            }
            // Zero means "no type": type 2 sends "type": 2, while type 0 leaves the field out
            // entirely.
            if(type != 0){
                jsonObject.put("type",type);
            }
            http.post(RequestFactory.REQID_VIDEO_QUERY, httpUrl, VideoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void requestVideo(ResultCallback listener, String video_id) {
        try {
            String httpUrl = baseUrl + "video/query_detail";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video_id", video_id);
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            http.post(RequestFactory.REQID_VIDEO_QUERY_DETAIL, httpUrl, VideoDetailsEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Searches videos. start and end are always sent; type, item_id and key_word are added only
     * when non-empty, so passing "" and passing null behave the same.
     */
    @Override
    public void searchVideo(ResultCallback listener, int start, int end, String type, String item_id, String key_word) {
        try {
            String httpUrl = baseUrl + "search/video";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(item_id)) {
                jsonObject.put("item_id", item_id);
            }
            if (!TextUtils.isEmpty(key_word)) {
                jsonObject.put("key_word", key_word);
            }
            // Only setCacheEnabled is set here; unlike the hot lists, setUseLastCache stays unset
            // for search.
            http.setCacheEnabled(true);
            http.post(RequestFactory.REQID_VIDEO_SEARCH, httpUrl, SearchVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * The path adds its own version segment after the configured base and version.
     */
    @Override
    public void requestPlayBackVideoList(ResultCallback listener, int start, int end, String pl_id) {
        try {
            String httpUrl = baseUrl + "video/index/v1.2/plate_playback";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            jsonObject.put("pl_id", pl_id);
            http.setCacheEnabled(true);
            // The same literal 2031 is also posted by requestRankVideos, with RankVideoEntity in
            // place of PlayBackVideoEntity.
            http.post(2031, httpUrl, PlayBackVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages the hot music list with no user id and no token. Both cache flags are set.
     */
    @Override
    public void getHotDanceMusicList(ResultCallback listener, int start, int end) {
        try {
            String httpUrl = baseUrl + "hot/audio";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            http.post(RequestFactory.REQID_DANCE_MUSIC, httpUrl, HotDanceMusicEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * audio_id and video_type are forwarded unchecked; a null in either removes that key under
     * org.json.
     */
    @Override
    public void requestAudioVideos(ResultCallback listener, int start, int end, String audio_id, String video_type) {
        try {
            String httpUrl = baseUrl + "hot/audio/video";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            jsonObject.put("audio_id", audio_id);
            jsonObject.put("video_type", video_type);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            http.post(RequestFactory.REQID_DANCE_MUSIC_LIST, httpUrl, HotVideoListTypeEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void getHotDanceTypeList(ResultCallback listener, int start, int end) {
        try {
            // This is the same path as requestVideoCategories, but it adds paging fields and parses the
            // reply as HotDanceTypeEntity under code 1013 instead of VideoCateEntity under 3010.
            String httpUrl = baseUrl + "video/get_cate_list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            // start and end are the only body fields; the categories request on the same path
            // sends no body at all.
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            http.post(RequestFactory.REQID_HOT_DANCE_TYPE_LIST, httpUrl, HotDanceTypeEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages the videos of one category through the hot/item path with both cache flags set.
     */
    @Override
    public void requestCategoryVideos(ResultCallback listener, int start, int end, String group_id, String video_type) {
        try {
            String httpUrl = baseUrl + "hot/item/video";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            // The group_id argument is sent under the key item_id.
            jsonObject.put("item_id", group_id);
            jsonObject.put("video_type", video_type);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            // Request code 1013 is also used by getHotDanceTypeList; keep the two in step if either
            // changes.
            http.post(RequestFactory.REQID_HOT_DANCE_TYPE, httpUrl, HotVideoListTypeEntity.class, jsonObject);
        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Pages the hot group list, sending only start and end.
     */
    @Override
    public void getHotDanceList(ResultCallback listener, int start, int end) {
        try {
            String httpUrl = baseUrl + "hot/group";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            http.post(RequestFactory.REQID_HOT_DANCE, httpUrl, HotDanceEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * user_id comes from the argument rather than from UserPrefs, so it may differ from the
     * signed-in user. Only the last-cache flag is set here, not cache-enabled.
     */
    @Override
    public void requestStarRank(ResultCallback listener, int start, int end, String user_id) {
        try {
            String httpUrl = baseUrl + "choreographer/choreographer_sort_list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            jsonObject.put("user_id", user_id);
            http.setUseLastCache(true);
            http.post(2058, httpUrl, StarRankNewEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * type is optional and dropped when null or empty. As in requestStarRank, user_id comes from
     * the caller.
     */
    @Override
    public void requestDanceRank(ResultCallback listener, int start, int end, String type, String user_id) {
        try {
            String httpUrl = baseUrl + "hot/group_sort_list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            if(!TextUtils.isEmpty(type)){
                jsonObject.put("type", type);
            }
            jsonObject.put("user_id", user_id);
            http.setUseLastCache(true);
            http.post(2033, httpUrl, DanceRankEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages the video ranking. It sends no user id, and type is added only when non-empty.
     */
    @Override
    public void requestRankVideos(ResultCallback listener, int start, int end, String type) {
        try {
            String httpUrl = baseUrl + "hot/video_sort_list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            if(!TextUtils.isEmpty(type)){
                jsonObject.put("type",type);
            }
            http.setUseLastCache(true);
            // Request code 2031 is also used by requestPlayBackVideoList.
            http.post(2031, httpUrl, RankVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Fetches the current user's medals with the token flag set.
     */
    @Override
    public void getMyMedals(ResultCallback listener) {
        try {
            String httpUrl = baseUrl + "user/get_user_medal_list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            http.setUseToken(true);
            http.post(2036, httpUrl, MyMedalEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends the current user's id and the medal id, but, unlike getMyMedals, without the token
     * flag.
     */
    @Override
    public void getMedalDialog(ResultCallback listener, String medal_id) {
        try {
            String httpUrl = baseUrl + "user/get_user_medal";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            jsonObject.put("medal_id", medal_id);
            http.post(2040, httpUrl, MyMedalDialogEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Requests the home feed with no body, with both cache flags set.
     */
    @Override
    public void requestHomeVideoList(ResultCallback listener) {
        try {
            String httpUrl = baseUrl + "video/index/v1.2";
            HttpManager http = new HttpManager(listener);
            http.setCacheEnabled(true);
            http.setUseLastCache(true);
            http.post(2028, httpUrl, HomeVideoEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Records study of a video. The ids in list go out under group_ids, with video_id and the
     * current user's id.
     */
    @Override
    public void studyVideo(ResultCallback listener, String video_id, List<String> list) {
        try {
            String httpUrl = baseUrl + "video/study/record/add";
            HttpManager http = new HttpManager(listener);
            http.setUseToken(true);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A null list throws here before video_id or user_id are put, and the catch reports
            // it. An empty list sends "group_ids": [].
            for (String str : list) {
                jsonArray.put(str);
            }
            jsonObject.put("video_id", video_id);
            jsonObject.put("group_ids", jsonArray);
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            http.post(RequestFactory.REQID_STUDY_VIDEO, httpUrl, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages search keywords without any cache or token flag.
     */
    @Override
    public void getVideoKeywords(ResultCallback listener, int start, int end) {
        try {
            String httpUrl = baseUrl + "search/video/keyword/list";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            http.post(RequestFactory.REQID_VIDEO_KEYWORD, httpUrl, VideoKeywordEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Deletes published videos. The ids in list go out under video_ids, together with the current
     * user's id.
     */
    @Override
    public void deleteVideos(ResultCallback listener, List<String> list) {
        try {
            String httpUrl = baseUrl + "video/del_pub_video";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String str : list) {
                jsonArray.put(str);
            }
            jsonObject.put("video_ids", jsonArray);
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // The token flag is set after the body is built, which still puts it ahead of post as
            // the request needs.
            http.setUseToken(true);
            http.post(RequestFactory.REQID_VIDEO_DELETE, httpUrl, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Asks for share data for one video, sending the current user's id with the token flag.
     */
    @Override
    public void requestShareUrl(ResultCallback listener, String video_id) {
        try {
            String httpUrl = baseUrl + "code2/get_share";
            HttpManager http = new HttpManager(listener);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            jsonObject.put("video_id", video_id);
            http.setUseToken(true);
            http.post(RequestFactory.REQID_VIDEO_SHAREINFO, httpUrl, ShareVideoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Requests the live video list with no body and no flags.
     */
    @Override
    public void requestWebVideoLive(ResultCallback listener) {
        try {
            String httpUrl = baseUrl + "channel/video_play_list";
            HttpManager http = new HttpManager(listener);
            http.post(RequestFactory.REQID_VIDEO_LIVE, httpUrl, WebVideoLiveEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
}
