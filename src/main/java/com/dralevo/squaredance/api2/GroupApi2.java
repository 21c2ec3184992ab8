/*
 * Builds JSON request bodies for the group, dynamic, comment, like, member, search and QR-code
 * endpoints, and posts them through HttpManager. A single lazily created instance holds the base
 * URL. Each method assembles a body, usually stamped with the signed-in user's id from UserPrefs,
 * wraps the caller's ResultCallback in a new HttpManager, and posts with a RequestFactory id and
 * the entity class the response is parsed into. Results arrive through the callback rather than as
 * return values. An exception raised while building or posting is caught and reported to
 * ErrorReporter, never thrown to the caller.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CircleDetailEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.entity.SearchUserListEntity;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi2 {

    /**
     * Holds the one shared instance, created on the first getInstance call.
     */
    private static GroupApi2 instance;

    public static GroupApi2 getInstance() {
        // Double-checked creation. The outer check skips locking once the instance exists. The
        // inner check, under the class lock, stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (GroupApi2.class) {
                if (instance == null) {
                    instance = new GroupApi2();
                }
            }
        }
        return instance;
    }

    /**
     * Every endpoint path below is appended to this prefix, so each path string must not begin
     * with a separator. The value is built once, when the single instance is constructed, so later
     * changes to ApiConfig's fields don't reach it.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    private GroupApi2() {

    }

    /*
     * 创建群组
     * @param name 名称
     * @param desc 描述
     * @param pic  封面照片
     */
    public void createGroup(ResultCallback callback, String name, String desc, String pic) {
        try {
            String url = baseUrl + "group/add";
            JSONObject body = new JSONObject();
            // The three group fields are put without checks. A null value simply leaves its key
            // out, because org.json's put removes a key whose value is null.
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("group_name", name);
            body.put("group_desc", desc);
            body.put("group_pic", pic);

            HttpManager httpManager = new HttpManager(callback);
            // The token is attached here and in most methods below. getUserCircleList,
            // requestComments, getGroupDetail and searchUser post without it.
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_CREATE_DANCE_TEAM, url, MapEntity.class, body);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /*
    * 发布动态
    * @param content 群动态
    * @param videoId 短视频id（为空时不传）
    * @param accessAuth 访问权限
    * @param picList 图片地址列表
    */
    public void publishDynamic(ResultCallback callback, String content, String videoId, int accessAuth, List<String> picList) {
        try {
            String url = baseUrl + "dynamic/pub";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("content", content);
            if(!TextUtils.isEmpty(videoId)) {
                body.put("video_id", videoId);
            }
            body.put("access_auth", accessAuth);

            // pic_list is an array of objects, one per URL: ["a.jpg","b.jpg"] becomes
            // [{"url":"a.jpg"},{"url":"b.jpg"}]. A null or empty list leaves the key out.
            if (picList != null && picList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String pic : picList) {
                    JSONObject item = new JSONObject();
                    item.put("url", pic);
                    array.put(item);
                }
                body.put("pic_list", array);
            }
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_PUBLISH_DYNAMIC, url, BaseEntity.class, body);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
    /*
    * 发布动态（带参数）
    * @param content 群动态
    * @param videoId 短视频id（为空时不传）
    * @param accessAuth 访问权限
    * @param picList 图片地址列表
    * @param title 标题
    * @param params 自定义参数
    */
    public void sendDynamic(ResultCallback callback, String content, String videoId, int accessAuth, List<String> picList, String title, Map<String, String> params) {
        try {
            String url = baseUrl + "dynamic/pub";

            JSONObject paraObj = new JSONObject();
            // params must not be null, because containsKey on null throws; the catch below then
            // reports it and nothing is posted. Only the keys tested here are copied, and any
            // other entry in the map is ignored.
            if (params.containsKey("live_room_id")) {
                paraObj.put("live_room_id", params.get("live_room_id"));
            }
            if (params.containsKey("cover_pic")) {
                paraObj.put("cover_pic", params.get("cover_pic"));
            }
            if (params.containsKey("lord_pic_path")) {
                paraObj.put("lord_pic_path", params.get("lord_pic_path"));
            }
            if (params.containsKey("lord_id")) {
                paraObj.put("lord_id", params.get("lord_id"));
            }
            if (params.containsKey("type")) {
                // type is the only value converted to a number, so "2" is sent as 2. A non-numeric
                // value throws NumberFormatException, and the whole request is dropped through the
                // catch.
                paraObj.put("type", Integer.valueOf(params.get("type")));
            }
            if (params.containsKey("live_user_no")) {
                paraObj.put("live_user_no", params.get("live_user_no"));
            }
            JSONObject dynaParaObj = new JSONObject();
            if (params.containsKey("sys")) {
                dynaParaObj.put("sys", params.get("sys"));
            }
            if (params.containsKey("url")) {
                dynaParaObj.put("url", params.get("url"));
            }
            if (params.containsKey("dyna_type")) {
                dynaParaObj.put("dyna_type", params.get("dyna_type"));
            }

            // para is nested even when none of its keys were present, so dyna_para always contains
            // at least an empty para object.
            dynaParaObj.put("para", paraObj);

            // The resulting body is {user_id, content, [video_id], access_auth, [pic_list], title,
            // dyna_para:{[sys], [url], [dyna_type], para:{...}}}. It goes to the same endpoint
            // with the same request id as publishDynamic. A null title is dropped by org.json's
            // put.
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("content", content);
            if(!TextUtils.isEmpty(videoId)){
                body.put("video_id", videoId);
            }
            body.put("access_auth",accessAuth);
            if(picList != null && picList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String pic : picList) {
                    JSONObject item = new JSONObject();
                    item.put("url", pic);
                    array.put(item);
                }
                body.put("pic_list", array);
            }
            body.put("title", title);
            body.put("dyna_para", dynaParaObj);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_PUBLISH_DYNAMIC, url, BaseEntity.class, body);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
/*
 * 请求（我参与的）群组动态列表
 * @param size 返回记录数
 * @param recordId 开始记录的id
 */

    public void getDanceCircleList(ResultCallback callback, int size, String recordId) {
        try {
            String url = baseUrl + "dynamic/get_user_group";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // Paging works by record id. The first call passes an empty recordId to start from the
            // beginning. A later call passes a record id so the server resumes from it, with size
            // capping how many records come back.
            if (!TextUtils.isEmpty(recordId)) {
                body.put("record_id", recordId);
            }
            body.put("size", size);

            // This query for the signed-in user's own groups carries the token and never uses the
            // cache.
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_QUERY_DANCE_CIRCLE, url, DanceCircleEntity.class, body);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /*
    * 请求用户动态列表
    * @param userId 用户id
    * @param size 返回记录数
    * @param recordId 开始记录的id
    */
    public void getUserCircleList(ResultCallback callback, String userId, int size, String recordId) {
        try {
            String url = baseUrl + "dynamic/get_user_list";
            JSONObject body = new JSONObject();
            // The list belongs to whichever userId is passed, not necessarily the signed-in user,
            // and the request is posted without the token.
            body.put("user_id", userId);
            if (!TextUtils.isEmpty(recordId)) {
                body.put("record_id", recordId);
            }
            body.put("size", size);

            HttpManager httpManager = new HttpManager(callback);
            if (TextUtils.isEmpty(recordId)) { // 只在第一页缓存
                // The last-cache flag is set only when recordId is empty. A paged request
                // therefore never turns it on, so cached data can stand in only for the head of
                // the list.
                httpManager.setUseLastCache(true);
            }
            httpManager.post(RequestFactory.SOCIAL_QUERY_USER_DYNAMIC, url, DanceCircleEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }


    /*
    * 请求群组信息
    * @param size 项数
    * @param groupId 群组id（可为空）
    * @param type 类型（可为空）
    */
    public void requestMyGroups(ResultCallback callback, int size, String groupId, String type) {
        // groupId and type are each left out when empty.
        try {
            String url = baseUrl + "group/get";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            if (!TextUtils.isEmpty(groupId)) {
                body.put("group_id", groupId);
            }
            body.put("size", size);
            if (!TextUtils.isEmpty(type)) {
                body.put("type", type);
            }

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            // The response is parsed into MyGroupEntity. The same size, groupId and type arguments
            // shape which groups come back.
            httpManager.post(RequestFactory.REQID_DANCE_GROUP, url, MyGroupEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 点赞
    * @param dynamicId 被点赞的id
    * @param type 点赞类型
    * @param opt 点赞动作
    */

    public void likeDynamic(ResultCallback callback, String dynamicId, String type, int opt) {
        try {
            String url = baseUrl + "likes/click";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // All four fields are always sent, with type and opt going to the server unchecked.
            // The target id goes under like_id whatever the type.
            body.put("type", type);
            body.put("like_id", dynamicId);
            body.put("opt", opt);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_LICKS_ADD, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 发表评论
    * @param content 评论内容
    * @param type  评论类型
    * @param originalId 被评论的id
    * @param commentObjId 回复对象id（为空时传空串）
    */

    public void addComment(ResultCallback callback, String content, String type, String originalId, String commentObjId) {
        try {
            String url = baseUrl + "comment/publish";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("type", type);
            body.put("original_id", originalId);
            body.put("content", content);
            // comm_obj_id is the only optional field in this class that is always present. A null
            // commentObjId is sent as "" rather than dropped, which org.json's put would do with
            // null.
            if (TextUtils.isEmpty(commentObjId)) {
                body.put("comm_obj_id", "");
            } else {
                body.put("comm_obj_id", commentObjId);
            }
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_PUBLISH_COMMENT, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 删除动态
    * @param dynamicId 群动态id
    */

    public void deleteDynamic(ResultCallback callback, String dynamicId) {
        try {
            String url = baseUrl + "dynamic/del";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("dynamic_id", dynamicId);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            // A null dynamicId is removed by put, leaving a body that holds only user_id.
            httpManager.post(RequestFactory.SOCIAL_DELETE_DYNAMIC, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 删除评论
    * @param commentId 评论（被删除）id
    */

    public void deleteComment(ResultCallback callback, String commentId) {
        try {
            String url = baseUrl + "comment/del";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray array = new JSONArray();
            // The endpoint takes a list, so the single id is wrapped: "c7" is sent as record_ids
            // ["c7"].
            array.put(commentId);
            body.put("record_ids", array);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_DELETE_COMMENT, url, BaseEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 查询动态详情
    * @param dynamicId 群动态 id
    *
    */

    public void getCircleDetail(ResultCallback callback, String dynamicId) {
        try {
            String url = baseUrl + "dynamic/detail";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("dynamic_id", dynamicId);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            // Unlike getGroupDetail, this detail request carries both the user id and the token,
            // and it doesn't use the last cache.
            httpManager.post(RequestFactory.SOCIAL_DETAIL_DYNAMIC, url, CircleDetailEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 查询评论
    * @param originalId 被评论的id
    * @param size 项数
    * @param recordId 记录id
    */

    public void requestComments(ResultCallback callback, String originalId, int size, String recordId) {
        try {
            String url = baseUrl + "comment/query";
            JSONObject body = new JSONObject();
            // user_id is added only when the signed-in id is non-empty, and no token is attached.
            // Comments can therefore be queried with no user id.
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())) {
                body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            }
            body.put("original_id", originalId);
            body.put("size", size);
            if (!TextUtils.isEmpty(recordId)) {
                body.put("record_id", recordId);
            }

            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_COMMENT_QUERY, url, CommentQueryEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 主动加群
    */

    public void inviteMembers(ResultCallback callback, List<String> applyIds, String groupId, String applyDesc) {
        try {
            String url = baseUrl + "member/add";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("group_id", groupId);
            if (!TextUtils.isEmpty(applyDesc)) {
                body.put("apply_desc", applyDesc);
            }
            JSONArray array = new JSONArray();

            // applyIds must not be null, or this loop throws and the catch reports it without
            // posting. An empty list posts an empty list array. Order and duplicates are kept as
            // given.
            for (String applyId : applyIds) {
                array.put(applyId);
            }

            body.put("list", array);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MEMBER_ADD, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("requestMemberAdd Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 邀请加群
    */

    public void handleApplies(ResultCallback callback, List<String> applyIds, String stat) {
        try {
            String url = baseUrl + "member/invitation";
            // The body carries no group id. A null applyIds behaves as in inviteMembers, and stat is
            // passed as given.
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            JSONArray array = new JSONArray();

            for (String applyId : applyIds) {
                array.put(applyId);
            }

            // The ids go under apply_ids here, whereas inviteMembers uses the key list.
            body.put("apply_ids", array);
            body.put("stat", stat);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MEMBER_INVITATION, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("requestMemberInvitation Exception" + e);
            ErrorReporter.report(e);
        }
    }


    /*
    * 加群审批
    */

    public void getApplyList(ResultCallback callback, String groupId) {
        try {
            String url = baseUrl + "member/handle";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // Without a groupId, the body carries only user_id.
            if (!TextUtils.isEmpty(groupId)) {
                body.put("group_id", groupId);
            }
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_APPLY_LIST, url, ApplyListEntity.class, body);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /*
    * 群信息
    */

    public void getGroupDetail(ResultCallback callback, String groupId) {
        try {
            String url = baseUrl + "group/detail";
            // Sent with no user id and no token, and with last-cache enabled, as on the first page
            // of getUserCircleList.
            JSONObject body = new JSONObject();
            body.put("group_id", groupId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseLastCache(true);
            // Because last-cache is on and the body holds only group_id, two calls for the same
            // group send identical bodies.
            httpManager.post(RequestFactory.REQID_GROUP_DETAIL, url, GroupDetailEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /*
    * 群主编辑群
    */

    public void updateGroupInfo(ResultCallback callback, String groupId, String groupName, String groupDesc, String groupPic) {
        try {
            String url = baseUrl + "group/edit";
            JSONObject body = new JSONObject();
            body.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            body.put("group_id", groupId);
            // Only non-empty fields are sent, so one field can be changed alone. For example,
            // groupName "A" with the others null sends user_id, group_id and group_name only.
            if (!TextUtils.isEmpty(groupName)) {
                body.put("group_name", groupName);
            }
            if (!TextUtils.isEmpty(groupDesc)) {
                body.put("group_desc", groupDesc);
            }
            if (!TextUtils.isEmpty(groupPic)) {
                body.put("group_pic", groupPic);
            }
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_GROUP_EDIT, url, MapEntity.class, body);
        } catch (Exception e) {
            Logger.e("getUserDynamicList Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Sends keyword, start and end exactly as given, with no user id and no token. The response is
     * parsed into SearchUserListEntity.
     */
    public void searchUser(ResultCallback callback, String key, int start, int end) {
        try {
            String url = baseUrl + "search/user";
            JSONObject body = new JSONObject();
            body.put("keyword", key);
            body.put("start", start);
            body.put("end", end);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.SOCIAL_SEARCH_USER, url, SearchUserListEntity.class, body);
        } catch (Exception e) {
            Logger.e("searchUser Exception" + e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Posts the user and group ids to code2/get_url with the token attached. The result is parsed
     * into MapEntity.
     */
    public void getTeamQrCode(ResultCallback callback, String groupId) {
        try {
            String url = baseUrl + "code2/get_url";
            JSONObject requestBody = new JSONObject();
            requestBody.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            requestBody.put("group_id", groupId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.SOCIAL_QRCODE_URL, url, MapEntity.class, requestBody);
        } catch (Exception e) {
            Logger.e("requestQrCodeUrl Exception" + e);
            ErrorReporter.report(e);
        }
    }
}
