/*
 * Wraps team, nearby, news and message endpoints as POST calls. Each method builds a JSON body
 * from its arguments, creates a fresh HttpManager around the caller's callback and posts to the
 * base URL plus a path. The post passes a request id and the entity class for the reply, and the
 * id lets one callback tell requests apart. Some methods turn on token use before posting. An
 * exception while building the body or posting is printed here, and these methods do not pass it
 * to the callback.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.NearUserListEntity;
import com.dralevo.squaredance.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.entity.SeeNoticeOrVideoEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.entity.SystemMessageEntity;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageEngine {
    /**
     * Base URL. Every path is appended directly, so it must keep its trailing slash.
     */
    private final String domin = "https://api.app.example/v1/";

    /**
     * 删除团队成员
     */
    public void requestDeleteTeamMembers(OnRequestCallBack callback, String user_id,
                                         String group_id, List<String> m_user_id_list) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("group_id", group_id);
            JSONArray jsonArray = new JSONArray();
            // A null list throws inside this loop and the catch below prints it, so no request is
            // posted.
            for (String m_user_id : m_user_id_list) {
                jsonArray.put(m_user_id);
            }
            json.put("list", jsonArray);

            HttpManager httpManager = new HttpManager(callback);
            // Sends with the user's token. The delete, notice, member and system message requests
            // turn this on; the nearby, news, search and notice/video requests leave it off.
            httpManager.setUseToken(true);

            httpManager.post(RequestFactory.REQID_DELETE_TEAM_MEMBER, domin + "member/del", MapEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查找附近的团队
     */
    public void requestNearbyTeam(OnRequestCallBack callback, String user_id, String distance,
                                  String lat, String lng, int start, int end) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("distance", distance);
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("start", start);
            json.put("end", end);
            HttpManager httpManager = new HttpManager(callback);

            // Uses the literal id 2003 instead of a RequestFactory constant, so code handling this
            // reply must match on that number.
            httpManager.post(2003, domin + "nearby/search/group", SearchTeamEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查找附近的舞友
     */
    public void requestNearbyUser(OnRequestCallBack callback,
                                  int distance, double lat, double lng, int start, int end) {
        try {
            JSONObject json = new JSONObject();
            // The user id comes from the stored login rather than a parameter. Coordinates are
            // sent as strings, so 31.2 becomes "31.2".
            json.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            json.put("distance", distance);
            json.put("lat", String.valueOf(lat));
            json.put("lng", String.valueOf(lng));
            json.put("start", start);
            json.put("end", end);
            HttpManager httpManager = new HttpManager(callback);

            httpManager.post(RequestFactory.REQID_NEARBY_USER, domin + "nearby/search/user", NearUserListEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看资讯列表
     */
    public void requestNewsActivity(OnRequestCallBack callback,
                                    int size, int receiveVersion, String recordId, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("size", size);
            json.put("receive_version", receiveVersion);

            // record_id is left out when empty, so a call without it sends only size,
            // receive_version and type.
            if (!TextUtils.isEmpty(recordId)) {
                json.put("record_id", recordId);
            }
            json.put("type", type);

            HttpManager httpManager = new HttpManager(callback);

            httpManager.post(RequestFactory.REQID_NEWSINFO_LIST, domin + "info/list", NewsActivitiesEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看资讯列表
     */
    public void requestPullNewsActivities(OnRequestCallBack callback,
                                          int size, int receiveVersion, String recordId, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("size", size);
            json.put("receive_version", receiveVersion);

            if (!TextUtils.isEmpty(recordId)) {
                json.put("record_id", recordId);
            }

            json.put("type", type);

            HttpManager httpManager = new HttpManager(callback);

            // Same body and path as requestNewsActivity; only the request id differs, so a shared
            // callback can tell a pull from an ordinary list load.
            httpManager.post(RequestFactory.REQID_PULL_NEWS_ACTIVITIES, domin + "info/list", NewsActivitiesEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布公告
     */
    public void requestReleaseNotice(OnRequestCallBack callback, String group_id, String noticTitle,
                                     String noticeContent, String user_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("group_id", group_id);
            // An empty title is left out, while the content and user id are always sent.
            if (!TextUtils.isEmpty(noticTitle)) {
                json.put("notice_title", noticTitle);
            }
            json.put("notic_content", noticeContent);
            json.put("user_id", user_id);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_PUB_GROUP_NOTICE, domin + "group/notice", MapEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查找团队
     */
    public void requestSearchTeam(OnRequestCallBack callback, String group_name, int start, int end) {
        try {
            JSONObject json = new JSONObject();
            // Sends only the name and the start/end range, with no user id and no token.
            json.put("group_name", group_name);
            json.put("start", start);
            json.put("end", end);

            HttpManager httpManager = new HttpManager(callback);

            httpManager.post(RequestFactory.REQID_SEARCH_TEAM, domin + "search/group", SearchTeamEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看公告或学习视频列表
     */
    public void requestSeeNoticeOrStudyVideo(OnRequestCallBack callback, String group_id) {
        try {
            JSONObject json = new JSONObject();
            // The group id is the whole body.
            json.put("group_id", group_id);

            HttpManager httpManager = new HttpManager(callback);

            httpManager.post(RequestFactory.REQID_SEENOTICEORSTUDYVIDEO, domin + "msg/notic_video",
                    SeeNoticeOrVideoEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看团队成员
     */
    public void requestSeeTeamMember(OnRequestCallBack callback, String team_id, String size, String user_id, String record_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("group_id", team_id);
            // size is passed here as a string, unlike the integer size in the other list methods.
            json.put("size", size);
            json.put("user_id", user_id);
            if (!TextUtils.isEmpty(record_id)) {
                json.put("record_id", record_id);
            }
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SEE_TEAM_MEMBER, domin + "member/query", SeeTeamMemberEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统消息
     */
    public void requestSystemMsg(OnRequestCallBack callback, String user_id, int size, String record_id, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);

            json.put("size", size);
            // The record id is sent only when non-empty, matching the news list methods.
            if (!TextUtils.isEmpty(record_id)) {
                json.put("record_id", record_id);
            }
            json.put("type", type);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SYSTEMMSG, domin + "msg/list", SystemMessageEntity.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
