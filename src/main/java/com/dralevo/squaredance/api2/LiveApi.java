/*
 * Wraps the server's follow, playback, live-room, chat, gift, report and moderation endpoints as
 * void calls that return their outcome only through a ResultCallback. Each method builds a JSON
 * body, hands the caller's callback to a new HttpManager, and posts to baseUrl plus an endpoint
 * path with a numeric request code and an entity class for the reply. The only state the class
 * keeps is baseUrl. Most methods read the signed-in user's id from the UserPrefs singleton at call
 * time. Some methods turn on the token flag before posting. Any exception is printed and passed to
 * ErrorReporter instead of being thrown to the caller.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.DjGroupVideoEntity;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.entity.LiveGiftListEntity;
import com.dralevo.squaredance.entity.LiveGiveGiftEntity;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.entity.LiveLeftEntity;
import com.dralevo.squaredance.entity.LiveMemberInfoEntity;
import com.dralevo.squaredance.entity.LivePlayBackInfoEntity;
import com.dralevo.squaredance.entity.LiveUserEntity;
import com.dralevo.squaredance.entity.MyProfitEntity;
import com.dralevo.squaredance.entity.ReportListEntity;
import com.dralevo.squaredance.entity.ZBAttentionPersonEntity;
import com.dralevo.squaredance.entity.ZBPlayBackEntity;
import com.dralevo.squaredance.entity.ZBSearchEntityAttention;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;

import org.json.JSONObject;

public class LiveApi {
    /**
     * The concatenation runs once per instance, when the object is built, and every later call
     * reuses the result. No separator is inserted here or in the methods, so an apiName such as
     * "attention/add" is joined directly after apiVersion's last character.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    /**
     * The constructor does no work, so an instance carries no per-request state beyond baseUrl.
     * Every method creates its own HttpManager, which lets one LiveApi serve many calls.
     */
    public LiveApi() {
    }

    /**
     * Follows target_id for the signed-in user, whose id is read from UserPrefs when the call is
     * made rather than passed in. If getUserInfo() returns null, the chained getUserId() throws
     * NullPointerException, the catch below reports it, and no request is posted.
     */
    public void addAttention(ResultCallback cb, String target_id) {
        try {
            String apiName = "attention/add";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("target_id", target_id);
            // A fresh HttpManager is bound to cb for this single request. This class keeps no
            // reference to it afterwards.
            HttpManager m = new HttpManager(cb);
            // Every token-using call in this class sets the flag before post. Keep that order when
            // adding a call.
            m.setUseToken(true);
            // 2017 is the request code passed with this post, and BaseEntity is the class supplied
            // for the reply.
            m.post(2017, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * This method has the same body as addAttention apart from the "attention/del" path and
     * request code 2018.
     */
    public void cancelAttention(ResultCallback cb, String target_id) {
        try {
            String apiName = "attention/del";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("target_id", target_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(2018, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * @param cb
     * @param user_id
     * @param category
     * @param size
     * @param record_id
     * @param type
     * @param group_id
     * @param target_id
     */
    public void getAttentionPersons(ResultCallback cb, String user_id, int category, int size, String record_id, String type, String group_id, String target_id) {
        try {
            String apiName = "attention/list";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // user_id comes from the caller here, not from UserPrefs as in addAttention. No token
            // flag is set for this call.
            params.put("user_id", user_id);
            params.put("category", category);
            params.put("size", size);
            // group_id and target_id are put without a check. org.json removes a key when put is
            // given null, so null omits the key, while "" is still sent as an empty string.
            params.put("group_id", group_id);
            params.put("target_id", target_id);
            // record_id is added only when it is neither null nor empty. For example, "" or null
            // leaves no record_id key, and "42" sends "record_id":"42".
            if (!TextUtils.isEmpty(record_id)) {
                params.put("record_id", record_id);
            }
            params.put("type", type);
            HttpManager m = new HttpManager(cb);
            m.post(2019, url, ZBAttentionPersonEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends all five values as given, with no token flag. A null back_id or type is dropped by
     * JSONObject.put, but an empty string is sent.
     */
    public void getPlayBackList(ResultCallback cb, String user_id, int size, String back_id, String type, int look_type) {
        try {
            String apiName = "channel/play_back_list";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", user_id);
            params.put("size", size);
            params.put("back_id", back_id);
            params.put("type", type);
            params.put("look_type", look_type);
            HttpManager m = new HttpManager(cb);
            m.post(2020, url, ZBPlayBackEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 删除直播回放
     *
     * @param cb
     * @param user_id
     * @param channel_id
     */
    public void deletePlayBack(ResultCallback cb, String user_id, String channel_id) {
        try {
            String apiName = "channel/delLivePlayback";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", user_id);
            params.put("channel_id", channel_id);
            HttpManager m = new HttpManager(cb);
            // This delete call asks for the token. Both ids come from the caller rather than from
            // UserPrefs.
            m.setUseToken(true);
            m.post(2027, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 成员个人主页详情
     *
     * @param cb
     * @param view_user_id
     */
    public void getDjInformation(ResultCallback cb, String view_user_id) {
        try {
            String apiName = "channel/member_detail";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // The signed-in user's id is sent alongside view_user_id, so both the viewer and the
            // viewed member go in the same body.
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("view_user_id", view_user_id);
            HttpManager m = new HttpManager(cb);
            // This is the only call in this class that turns on setUseLastCache. No other method
            // sets it.
            m.setUseLastCache(true);
            m.post(2022, url, DjInformationEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取广场舞的视频列表
     *
     * @param cb
     * @param target_id 广场舞id
     */
    public void requestGroupVideos(ResultCallback cb, String target_id) {
        try {
            String apiName = "channel/group_video_index";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // The request carries the current user id and target_id, with no token flag and no
            // paging fields.
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("target_id", target_id);
            HttpManager m = new HttpManager(cb);
            m.post(2023, url, DjGroupVideoEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取我的收益
     *
     * @param cb
     */
    public void getMyProfit(ResultCallback cb) {
        try {
            String apiName = "own/profit";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // The body holds only the current user's id. No token flag is set for this request.
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            HttpManager m = new HttpManager(cb);
            m.post(2025, url, MyProfitEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 创建视频频道和获取推拉流地址
     */
    public void submitLiveInfo(ResultCallback cb, String cover_url, String video_title, String location, String push_url, String pull_url, String playback_url) {
        try {
            String apiName = "channel/create_video";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // Each optional field is added only when it is non-empty, so the server receives only
            // the fields the caller filled in. A null or "" cover_url, for example, sends no
            // cover_url key at all.
            if(!TextUtils.isEmpty(cover_url)){
                params.put("cover_url", cover_url);
            }
            if(!TextUtils.isEmpty(video_title)){
                params.put("video_title", video_title);
            }
            if(!TextUtils.isEmpty(location)){
                params.put("location", location);
            }
            if(!TextUtils.isEmpty(push_url)){
                params.put("push_url", push_url);
            }
            if(!TextUtils.isEmpty(pull_url)){
                params.put("pull_url", pull_url);
            }
            // Only playback_url also rejects the literal four-letter text "null". That value is
            // treated like an empty one and left out, while the same text in any other field would
            // be sent.
            if(!TextUtils.isEmpty(playback_url)&&!playback_url.equals("null")){
                params.put("playback_url", playback_url);
            }
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            // 3102 is the request code, and CreateLiveEntity is the class supplied for the reply.
            m.post(3102, url, CreateLiveEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 进入直播
     *
     * @param cb
     * @param lord_id
     * @param type
     * @param live_room_id
     */
    public void joinLiveRoom(ResultCallback cb, String lord_id, String type, String live_room_id) {
        try {
            String apiName = "channel/live/join";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("lord_id", lord_id);
            params.put("type", type);
            // live_room_id is optional and is omitted when null or empty. lord_id and type are put
            // without a check, so a null value in either drops its key.
            if (!TextUtils.isEmpty(live_room_id)) {
                params.put("live_room_id", live_room_id);
            }
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            // The guest variant uses the same LiveJoinEntity class with a different path and code
            // 3118, so both replies share one shape.
            m.post(3111, url, LiveJoinEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 进入回播
     *
     * @param cb
     * @param lord_id
     * @param type
     * @param live_room_id
     */
    public void joinLiveRoomAsGuest(ResultCallback cb, String lord_id, String type, String live_room_id) {
        try {
            String apiName = "channel/play_back/join";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // Unlike joinLiveRoom, this call sends no user_id and does not set the token flag. Only
            // lord_id, type and an optional live_room_id go out.
            params.put("lord_id", lord_id);
            params.put("type", type);
            if (!TextUtils.isEmpty(live_room_id)) {
                params.put("live_room_id", live_room_id);
            }
            HttpManager m = new HttpManager(cb);
            // 3118 separates this playback join from the live join's 3111.
            m.post(3118, url, LiveJoinEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 离开直播间
     *
     * @param cb
     * @param live_room_id
     */
    public void exitRoom(ResultCallback cb, String live_room_id) {
        try {
            String apiName = "channel/left";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // live_room_id is put without a check. A null value drops the key, and "" is sent as
            // an empty string.
            params.put("live_room_id", live_room_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            // LiveLeftEntity is also the reply class in getLordLiveInfo.
            m.post(3103, url, LiveLeftEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 直播间-用户列表
     *
     * @param cb
     * @param live_room_id
     * @param size
     * @param live_room_mer_id
     * @param type
     * @param user_type
     */
    public void getRoomUsers(ResultCallback cb, String live_room_id, int size, String live_room_mer_id, String type, int user_type) {
        try {
            String apiName = "channel/room/userList";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("live_room_id", live_room_id);
            params.put("size", size);
            // user_type is an int, so it is always sent, including 0. Only the two String filters
            // below can be omitted.
            params.put("user_type", user_type);
            // live_room_mer_id and type are added only when non-empty. With both empty, the body
            // holds just user_id, live_room_id, size and user_type.
            if (!TextUtils.isEmpty(live_room_mer_id)) {
                params.put("live_room_mer_id", live_room_mer_id);
            }
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3104, url, LiveUserEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Lists playback viewers without a user id or token flag. The channel_id argument is sent
     * under the key live_room_id, so the server reads it as that field.
     */
    public void getRoomUsersAsGuest(ResultCallback cb, String channel_id, int size, String live_room_mer_id, String type, int user_type) {
        try {
            String apiName = "channel/play_back/user_list";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // The parameter name and the JSON key differ here. Renaming the key to channel_id
            // would change what the server receives.
            params.put("live_room_id", channel_id);
            params.put("size", size);
            params.put("user_type", user_type);
            if (!TextUtils.isEmpty(live_room_mer_id)) {
                params.put("live_room_mer_id", live_room_mer_id);
            }
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }
            HttpManager m = new HttpManager(cb);
            // The guest list uses request code 3119 and the same LiveUserEntity class as
            // getRoomUsers.
            m.post(3119, url, LiveUserEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 直播间心跳
     *
     * @param cb
     * @param live_room_id
     */
    public void sendHeartbeat(ResultCallback cb, String live_room_id) {
        // Each call posts exactly one heartbeat. Nothing in this method schedules or repeats it,
        // so the timing belongs to the caller.
        try {
            String apiName = "channel/live/heartbeat";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("live_room_id", live_room_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3105, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param cb
     * @param room_id
     * @param content
     * @param user_type
     * @param type
     */
    public void sendChatMessage(ResultCallback cb, String room_id, String content, int user_type, int type) {
        try {
            String apiName = "channel/msg/send";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("room_id", room_id);
            // content goes out unchanged. A null content removes the key, and an empty string is
            // sent as "".
            params.put("content", content);
            params.put("user_type", user_type);
            // user_type and type are both ints here, so each is always present in the body.
            params.put("type", type);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3106, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 点赞
     *
     * @param cb
     * @param room_id
     */
    public void praiseLive(ResultCallback cb, String room_id) {
        try {
            String apiName = "channel/live/approve";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // The request sends only the current user id and room_id, with no count field. Each
            // call posts a single request.
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("room_id", room_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3108, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 关键字查询
     *
     * @param key_word
     * @param size
     * @param record_id
     * @param type
     * @param cb
     */
    public void searchUsers(ResultCallback cb, String user_id, String key_word, int size, String record_id, String type) {
        try {
            String apiName = "channel/search";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // user_id is taken from the argument, as in getAttentionPersons. The javadoc above
            // does not list this parameter.
            params.put("user_id", user_id);
            params.put("key_word", key_word);
            params.put("size", size);
            // Unlike getAttentionPersons, record_id is put even when empty, so "" is sent. Only a
            // null leaves it out.
            params.put("record_id", record_id);
            params.put("type", type);
            HttpManager m = new HttpManager(cb);
            // 2026 is the request code, and ZBSearchEntityAttention is the class supplied for the
            // result.
            m.post(2026, url, ZBSearchEntityAttention.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * @param cb
     * @param live_room_id 直播房id
     * @param view_user_id 查看的user_id
     */
    public void getMemberInfo(ResultCallback cb, String live_room_id, String view_user_id) {
        try {
            String apiName = "channel/member_info";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            // Three ids go out: the current user from UserPrefs, the room, and the member being
            // viewed. This call sends the token.
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("live_room_id", live_room_id);
            params.put("view_user_id", view_user_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3109, url, LiveMemberInfoEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 礼物列表
     *
     * @param cb
     */
    public void getGiftList(ResultCallback cb) {
        try {
            String apiName = "channel/gift_list";
            String url = baseUrl + apiName;
            // An empty JSONObject is still passed as the body here. getReportList, by contrast,
            // uses the post overload that takes no params.
            JSONObject params = new JSONObject();
            HttpManager m = new HttpManager(cb);
            // 3110 is also the code used by getReportList. The two calls differ only by path and
            // by entity class.
            m.post(3110, url, LiveGiftListEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends one gift to a room for the signed-in user with the token flag. The result is parsed
     * into LiveGiveGiftEntity.
     */
    public void sendGift(ResultCallback cb, String gift_id, String room_id, int continue_num) {
        try {
            String apiName = "channel/give_gift";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("gift_id", gift_id);
            params.put("room_id", room_id);
            // A continue_num of 0 leaves the key out, and any other value is sent, including a
            // negative one. For example, 3 adds "continue_num":3, while 0 sends only user_id,
            // gift_id and room_id.
            if (continue_num != 0) {
                params.put("continue_num", continue_num);
            }
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3112, url, LiveGiveGiftEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 直播间举报接口
     *
     * @param cb
     * @param reported_id
     * @param report_id
     * @param room_id
     */
    public void reportUser(ResultCallback cb, String reported_id, String report_id, String room_id) {
        try {
            String apiName = "channel/report";
            String url = baseUrl + apiName;
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // reported_id and report_id are separate keys that are both Strings. Swapping the
            // arguments still compiles but sends each value under the other key.
            params.put("reported_id", reported_id);
            params.put("report_id", report_id);
            params.put("room_id", room_id);
            HttpManager m = new HttpManager(cb);
            m.setUseToken(true);
            m.post(3113, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 直播间举报类型列表
     *
     * @param cb
     */
    public void getReportList(ResultCallback cb) {
        try {
            String apiName = "channel/report_list";
            String url = baseUrl + apiName;
            HttpManager m = new HttpManager(cb);
            // This overload is given no params object, so neither the user id nor the token flag
            // is sent. It shares code 3110 with getGiftList.
            m.post(3110, url, ReportListEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 禁言
     *
     * @param cb
     * @param target_id
     * @param room_id
     * @param type
     */
    public void setBanned(ResultCallback cb, String target_id, String room_id, int type) {
        try {
            String apiName = "channel/ban_add";
            String url = baseUrl + apiName;
            // The manager here is built before the params. Its constructor receives only cb, so
            // this order does not change what is posted.
            HttpManager m = new HttpManager(cb);
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("target_id", target_id);
            // type is an int here and is always sent. updateLiveStatus, by contrast, takes its
            // type as a String.
            params.put("type", type);
            params.put("room_id", room_id);
            m.setUseToken(true);
            m.post(3114, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取回播信息
     *
     * @param cb
     * @param room_id
     */
    public void getGuestLiveRoomInfo(ResultCallback cb, String room_id) {
        try {
            String apiName = "channel/play_back/play_back_info";
            String url = baseUrl + apiName;
            HttpManager m = new HttpManager(cb);
            JSONObject params = new JSONObject();
            // room_id is the only field sent, with no user id and no token flag, as in the other
            // playback-guest calls.
            params.put("room_id", room_id);
            m.post(3115, url, LivePlayBackInfoEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 分享
     *
     * @param cb
     * @param room_id
     */
    public void shareLive(ResultCallback cb, String room_id) {
        try {
            String apiName = "channel/shareLivePushMsg";
            String url = baseUrl + apiName;
            HttpManager m = new HttpManager(cb);
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("room_id", room_id);
            // shareLive sends the current user id without setting the token flag. It uses request
            // code 3116.
            m.post(3116, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取离开直播间信息
     *
     * @param cb
     * @param lord_id
     */
    public void getLordLiveInfo(ResultCallback cb, String lord_id) {
        try {
            String apiName = "channel/live/leftLiveRoomInfo";
            String url = baseUrl + apiName;
            HttpManager m = new HttpManager(cb);
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // lord_id is put without a check, so a null value drops the key and only user_id is
            // sent.
            params.put("lord_id", lord_id);
            m.setUseToken(true);
            // Request code 3116 is also passed by shareLive. Here the result is parsed as
            // LiveLeftEntity rather than BaseEntity.
            m.post(3116, url, LiveLeftEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 中断直播
     *
     * @param cb
     * @param room_id
     * @param type
     */
    public void updateLiveStatus(ResultCallback cb, String room_id, String type) {
        try {
            String apiName = "channel/live/live_suspend";
            String url = baseUrl + apiName;
            HttpManager m = new HttpManager(cb);
            JSONObject params = new JSONObject();
            params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            params.put("room_id", room_id);
            // type is a String here, so a null value removes the key instead of sending a number.
            params.put("type", type);
            m.setUseToken(true);
            // 3117 is the request code. BaseEntity is supplied for the reply, as in the other
            // status-only calls.
            m.post(3117, url, BaseEntity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

}
