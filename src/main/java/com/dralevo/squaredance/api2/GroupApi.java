/*
 * Builds JSON request bodies for group, member, notice, nearby-search, news and system-message
 * endpoints and posts them through HttpManager. Each method hands the caller's ResultCallback to a
 * new HttpManager of its own. It then posts to baseUrl plus a path, passing a request id and an
 * entity class. Calls share no state beyond the final baseUrl, so they can be made in any order.
 * Any exception while building or posting is printed and sent to ErrorReporter, not rethrown, so
 * in that case this class gives the caller's callback nothing.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.NearUserListEntity;
import com.dralevo.squaredance.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.entity.SeeNoticeOrVideoEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.entity.SystemMessageEntity;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.api3.CommonApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi implements CommonApi {

    /**
     * Built once per instance from ApiConfig. Each method appends its path with no separator
     * added, so apiBaseUrl plus apiVersion must already end in whatever the paths need before
     * them.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    /***
     *
     * 方法功能：分页查询群成员
     *
     */
    public void getGroupMembers(ResultCallback callback, String groupId, String size, String userId, String recordId) {
        try {
            String url = baseUrl + "member/query";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("group_id", groupId);
            paramsBody.put("size", size);
            paramsBody.put("user_id", userId);
            // TextUtils.isEmpty is true for both null and "", so passing either leaves record_id
            // out of the body.
            if (!TextUtils.isEmpty(recordId)) {
                paramsBody.put("record_id", recordId);
            }
            HttpManager httpManager = new HttpManager(callback);
            // Token use is switched on here, as in removeMembers, dissolveTeam, sendNotice and
            // getSystemMessageList. The notice/video, nearby, search and news calls never call
            // setUseToken.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SEE_TEAM_MEMBER, url, SeeTeamMemberEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 方法功能：删除群成员
     */
    public void removeMembers(ResultCallback callback, String user_id, String groupId, List<String> delList) {
        try {
            String url = baseUrl + "member/del";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("user_id", user_id);
            paramsBody.put("group_id", groupId);
            // Ids are copied into the JSONArray in list order and sent under "list". An empty list
            // sends an empty array. A null list throws in the loop, which the catch below reports,
            // and no request is posted.
            JSONArray jsonArray = new JSONArray();
            for (String item : delList) {
                jsonArray.put(item);
            }

            paramsBody.put("list", jsonArray);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_DELETE_TEAM_MEMBER, url, MapEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Posts user_id and group_id to group/del with token use on. Like the other write calls here,
     * it passes MapEntity as the entity class.
     */
    public void dissolveTeam(ResultCallback callback, String userId, String groupId) {
        try {
            String url = baseUrl + "group/del";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("user_id", userId);
            paramsBody.put("group_id", groupId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2030, url, MapEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    public void sendNotice(ResultCallback callback, String groupId, String noticeTitle, String noticeContent, String userId) {
        try {
            String url = baseUrl + "group/notice";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("group_id", groupId);
            // The title is optional and left out when null or empty. The content is put as given,
            // so a null content also drops its key, because org.json's put removes a key whose
            // value is null.
            if (!TextUtils.isEmpty(noticeTitle)) {
                paramsBody.put("notice_title", noticeTitle);
            }
            paramsBody.put("notic_content", noticeContent);
            paramsBody.put("user_id", userId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_PUB_GROUP_NOTICE, url, MapEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 方法功能：群的公告与视频加载
     */
    public void fetchNoticeAndVideo(ResultCallback callback, String groupId) {
        try {
            String url = baseUrl + "msg/notic_video";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("group_id", groupId);
            HttpManager httpManager = new HttpManager(callback);
            // This is the only call in the class that turns on setUseLastCache. It does not ask
            // for the token.
            httpManager.setUseLastCache(true);
            httpManager.post(RequestFactory.REQID_SEENOTICEORSTUDYVIDEO, url, SeeNoticeOrVideoEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 查询附近的team
     */
    public void requestNearbyGroups(ResultCallback callback, String nowUserId, String distance, String latitude, String longitude, int recordMin, int size) {
        try {
            String url = baseUrl + "nearby/search/group";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("user_id", nowUserId);
            // Coordinates are passed through as the caller's strings. getNearUsers turns
            // doubles into strings with String.valueOf, so 39.9 is sent as "39.9".
            paramsBody.put("distance", distance);
            paramsBody.put("lat", latitude);
            paramsBody.put("lng", longitude);
            // The paging pair is renamed with no arithmetic: recordMin goes out as start and size
            // as end, so 20 and 10 are sent as start 20, end 10. getNearUsers and searchDanceTeam
            // do the same.
            paramsBody.put("start", recordMin);
            paramsBody.put("end", size);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(2003, url, SearchTeamEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    //查询附近的user
    public void getNearUsers(ResultCallback callback, int distance, double latitude, double longitude, int recordMin, int size) {
        try {
            String url = baseUrl + "nearby/search/user";
            JSONObject paramsBody = new JSONObject();
            // Unlike requestNearbyGroups, the user id comes from the stored profile rather than
            // from a parameter.
            paramsBody.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // distance is put as an int here, while requestNearbyGroups puts the caller's string.
            paramsBody.put("distance", distance);
            paramsBody.put("lat", String.valueOf(latitude));
            paramsBody.put("lng", String.valueOf(longitude));
            paramsBody.put("start", recordMin);
            paramsBody.put("end", size);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_NEARBY_USER, url, NearUserListEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    public void searchDanceTeam(ResultCallback callback, String group_name, int recordMin, int size) {
        try {
            String url = baseUrl + "search/group";
            JSONObject paramsBody = new JSONObject();
            // The name is sent unchanged. A null name leaves group_name out of the body.
            paramsBody.put("group_name", group_name);
            paramsBody.put("start", recordMin);
            paramsBody.put("end", size);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_SEARCH_TEAM, url, SearchTeamEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取舞蹈资讯列表
     */
    public void getNewsList(ResultCallback callback, int size, String record_id) {
        try {
            String url = baseUrl + "info/list";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("size", size);
            if (!TextUtils.isEmpty(record_id)) {
                paramsBody.put("record_id", record_id);
            }
            // Starts at 1 and is replaced by the http_type string resource parsed as an int: "2"
            // gives receive_version 2. A value that doesn't parse, such as "abc", is ignored
            // silently and 1 is sent.
            int versionCode = 1;
            try {
                versionCode = Integer.parseInt(MyApplication.getInstance().getResources().getString(R.string.http_type));
            } catch (Exception e) {
            }
            paramsBody.put("receive_version", versionCode);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_NEWSINFO_LIST, url, NewsActivitiesEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取舞蹈资讯信息流列表
     */
    public void getMoreNewsList(ResultCallback callback, int size, String record_id) {
        // Same endpoint and body as getNewsList. Only action id 2008 differs, which lets
        // the callback tell the two lists apart.
        try {
            String url = baseUrl + "info/list";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("size", size);
            if (!TextUtils.isEmpty(record_id)) {
                paramsBody.put("record_id", record_id);
            }
            int versionCode = 1;
            try {
                versionCode = Integer.parseInt(MyApplication.getInstance().getResources().getString(R.string.http_type));
            } catch (Exception e) {
            }
            paramsBody.put("receive_version", versionCode);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_PULL_NEWS_ACTIVITIES, url, NewsActivitiesEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Pages like getNewsList, with record_id added only when non-empty. type is put as given, so a
     * null type drops that key.
     */
    public void getSystemMessageList(ResultCallback callback, String userId, int size, String record_id, String type) {
        try {
            String url = baseUrl + "msg/list";
            JSONObject paramsBody = new JSONObject();
            paramsBody.put("user_id", userId);
            paramsBody.put("size", size);
            if (!TextUtils.isEmpty(record_id)) {
                paramsBody.put("record_id", record_id);
            }
            paramsBody.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SYSTEMMSG, url, SystemMessageEntity.class, paramsBody);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

}
