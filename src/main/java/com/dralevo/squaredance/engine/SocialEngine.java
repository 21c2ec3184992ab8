/*
 * Builds JSON request bodies for social features (dance circle feed, dance teams and their
 * members, dynamics, comments, likes, user search, group QR code) and posts them to the server.
 * Each method follows one path: read the current uid from SPEngine where needed, put the arguments
 * into a JSONObject, create a new HttpManager bound to the caller's callback, and post it with a
 * RequestFactory id, a URL under domin and an entity class for the response. No method returns a
 * result; outcomes reach the caller only through the callback. Any exception while building or
 * posting is caught inside the method and does not propagate.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CircleDetailEntity;
import com.dralevo.squaredance.entity.CommentQueryEntity;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.entity.SearchUserListEntity;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state besides the base URL, so one instance can serve any number of calls; every call
 * creates its own HttpManager.
 */
public class SocialEngine {

	/**
	 * Base URL for every endpoint here; each method appends a path, giving e.g. domin +
	 * "group/add".
	 */
	private final String domin = "http://api.dance.example/v1/";

	/**
	 * Fetches a page of the dance-circle feed for the logged-in user, up to size entries.
	 * record_id is put only when TextUtils.isEmpty is false, so both null and "" leave the key out
	 * of the body.
	 */
	public void getMyDanceCircle(OnRequestCallBack callback, int size, String record_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			if(!TextUtils.isEmpty(record_id)){
                requestObject.put("record_id",record_id);
            }
			requestObject.put("size", size);
			HttpManager httpManager = new HttpManager(callback);
			// Most methods here set the token flag; getUserDynamicList, requestCommentQuery,
			// searchUser and requestGroupDetail post without it.
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_QUERY_DANCE_CIRCLE, domin + "dynamic/get_user_group",
					DanceCircleEntity.class, requestObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a team owned by the current uid. Name, description and picture are always put,
	 * unlike requestGroupEdit, which skips empty values.
	 */
	public void requestCreateDanceTeam(OnRequestCallBack callback, String group_name, String group_desc, String group_pic) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("group_name", group_name);
			requestObject.put("group_desc", group_desc);
			requestObject.put("group_pic", group_pic);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_CREATE_DANCE_TEAM, domin + "group/add", MapEntity.class, requestObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries members of group_id; userid is added only when it is non-empty, and the response is
	 * handed to the callback as BaseEntity.
	 */
	public void requestDanceTeamMember(OnRequestCallBack callback, String group_id, int size, String userid) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("group_id", group_id);
			requestObject.put("size", size);
			if(!TextUtils.isEmpty(userid)){
				requestObject.put("userid", userid);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_CREATE_DANCE_TEAM, domin + "member/query", BaseEntity.class, requestObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists a user's dynamics: user_id comes from the argument, not from SPEngine, so the caller
	 * chooses whose list is fetched; record_id is optional as in getMyDanceCircle.
	 */
	public void getUserDynamicList(OnRequestCallBack callback, String user_id, int size, String record_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", user_id);
			if(!TextUtils.isEmpty(record_id)){
				requestObject.put("record_id", record_id);
			}
			requestObject.put("size", size);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.post(RequestFactory.SOCIAL_QUERY_USER_DYNAMIC, domin + "dynamic/get_user_list",
					DanceCircleEntity.class, requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Fetches one dynamic by id and sends the current uid alongside it, with the token flag set.
	 */
	public void requestDynamicDetail(OnRequestCallBack callback, String dynamic_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("dynamic_id", dynamic_id);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_DETAIL_DYNAMIC, domin + "dynamic/detail", CircleDetailEntity.class,
					requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Pages comments on original_id, up to size per request, with record_id optional.
	 */
	public void requestCommentQuery(OnRequestCallBack callback, String original_id, int size,
									String record_id) {
		try {
			JSONObject requestObject = new JSONObject();
			// The uid is put only when non-empty, so the request still goes out without user_id
			// when no uid is stored.
			if(!TextUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getUid())){
				requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			}
			requestObject.put("original_id", original_id);
			requestObject.put("size", size);
			if(!TextUtils.isEmpty(record_id)){
				requestObject.put("record_id", record_id);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.post(RequestFactory.REQID_COMMENT_QUERY, domin + "comment/query", CommentQueryEntity.class,
					requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/** 发布动态 */
	public void publishDynamic(OnRequestCallBack callback, String content, String video_id, int accessAuth, List<String> pic_list) {
		// content and access_auth are always put; video_id and pic_list are added only when given.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("content", content);
			if(!TextUtils.isEmpty(video_id)){
				requestObject.put("video_id", video_id);
			}
			requestObject.put("access_auth", accessAuth);
			// Each url becomes its own object, so ["a.jpg","b.jpg"] is sent as
			// [{"url":"a.jpg"},{"url":"b.jpg"}]; a null or empty list leaves pic_list out.
			if(pic_list != null && pic_list.size() > 0){
				JSONArray pics = new JSONArray();
				for(String url : pic_list){
					JSONObject pic = new JSONObject();
					pic.put("url", url);
					pics.put(pic);
				}
				requestObject.put("pic_list", pics);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_PUBLISH_DYNAMIC, domin + "dynamic/pub", BaseEntity.class,
					requestObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a comment of the given type on original_id and parses the reply as MapEntity.
	 */
	public void publishComment(OnRequestCallBack callback, String content, String type, String original_id, String comm_obj_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("type", type);
			requestObject.put("original_id", original_id);
			requestObject.put("content", content);
			// Unlike the optional fields elsewhere in this class, comm_obj_id is always present:
			// null or empty input is sent as "", any other value as given.
			if(TextUtils.isEmpty(comm_obj_id)){
				requestObject.put("comm_obj_id", "");
			}else{
				requestObject.put("comm_obj_id", comm_obj_id);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_PUBLISH_COMMENT, domin + "comment/publish", MapEntity.class,
					requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Deletes one dynamic, sending the current uid with dynamic_id and the token flag.
	 */
	public void deleteDynamic(OnRequestCallBack callback, String dynamic_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("dynamic_id", dynamic_id);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_DELETE_DYNAMIC, domin + "dynamic/del", MapEntity.class, requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Deletes one comment, although the server body carries a list of ids.
	 */
	public void deleteComment(OnRequestCallBack callback, String record_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			// The single record_id is wrapped in a one-element array, so "r1" goes out as
			// record_ids: ["r1"].
			JSONArray recordIDs = new JSONArray();
			recordIDs.put(record_id);
			requestObject.put("record_ids", recordIDs);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_DELETE_COMMENT, domin + "comment/del", BaseEntity.class, requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Searches users by keyword and parses the reply as SearchUserListEntity.
	 */
	public void searchUser(OnRequestCallBack callback, String keyword, int start, int size) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("keyword",keyword);
			requestObject.put("start",start);
			// The size argument is sent under the key "end", next to "start".
			requestObject.put("end",size);
			HttpManager httpManager = new HttpManager(callback);
			// setCancelReq(true) is set only here in this class.
			httpManager.setCancelReq(true);
			httpManager.post(RequestFactory.SOCIAL_SEARCH_USER, domin + "search/user", SearchUserListEntity.class,requestObject);
		}catch (Exception e){
			Logger.d("searchUser Exception"+e);
		}
	}

	//群组详情
	public void requestGroupDetail(OnRequestCallBack callback, String group_id) {
		try {
			JSONObject requestObject = new JSONObject();
			// Only group_id is sent: no uid and no token flag.
			requestObject.put("group_id",group_id);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.post(RequestFactory.REQID_GROUP_DETAIL, domin + "group/detail",GroupDetailEntity.class,requestObject);
		}catch (Exception e){
			Logger.d("getUserDynamicList Exception"+e);
		}

	}

	//群组编辑
	public void requestGroupEdit(OnRequestCallBack callback, String group_id, String group_name, String group_desc, String group_pic) {
		// Sends the current uid and group_id, with the token flag set.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id",SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("group_id",group_id);
			// Name, description and picture are each sent only when non-empty, so passing null or
			// "" for one leaves that field out of the request.
			if(!TextUtils.isEmpty(group_name)){
				requestObject.put("group_name",group_name);
			}
			if(!TextUtils.isEmpty(group_desc)){
				requestObject.put("group_desc",group_desc);
			}
			if(!TextUtils.isEmpty(group_pic)){
				requestObject.put("group_pic",group_pic);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_GROUP_EDIT, domin + "group/edit",MapEntity.class,requestObject);
		}catch (Exception e){
			Logger.d("getUserDynamicList Exception"+e);
		}

	}

	/**
	 * Sends a like action: type and like_id pick the target, and opt is passed through unchanged
	 * as an int.
	 */
	public void requestLikesAdd(OnRequestCallBack callback, String like_id, String type, int opt) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id",SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("type", type);
			requestObject.put("like_id", like_id);
			requestObject.put("opt", opt);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_LICKS_ADD, domin + "likes/click", MapEntity.class,
					requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	/**
	 * Lists the user's dance groups, up to size per request; group_id and type are added only when
	 * non-empty.
	 */
	public void requestMyDanceGroup(OnRequestCallBack callback, int size, String group_id,String type) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			if(!TextUtils.isEmpty(group_id)){
				requestObject.put("group_id", group_id);
			}
			requestObject.put("size", size);
			if(!TextUtils.isEmpty(type)){
				requestObject.put("type", type);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_DANCE_GROUP, domin + "group/get",
					MyGroupEntity.class, requestObject);
		} catch (Exception e) {
			Logger.d("getUserDynamicList Exception" + e);
		}
	}

	//添加队员
	public void requestMemberAdd(OnRequestCallBack callback, List<String> list, String group_id, String apply_desc) {
		// group_id is always sent; apply_desc is added only when non-empty.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("group_id",group_id);
			if(!TextUtils.isEmpty(apply_desc)){
				requestObject.put("apply_desc",apply_desc);
			}
			// Ids are copied in list order; an empty list sends [], while a null list throws in
			// the loop, the catch takes it and nothing is posted.
			JSONArray array = new JSONArray();
			for (String id : list){
				array.put(id);
			}
			requestObject.put("list", array);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_MEMBER_ADD, domin + "member/add",MapEntity.class,requestObject);
		}catch (Exception e){
			Logger.d("requestMemberAdd Exception"+e);
		}
	}

	//邀请申请
	public void requestMemberInvitation(OnRequestCallBack callback, List<String> list, String stat) {
		// The ids in list are sent as apply_ids together with the stat string.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			JSONArray array = new JSONArray();
			// A null list throws here and ends the method before post; an empty list sends an
			// empty apply_ids array.
			for (String id : list){
				array.put(id);
			}
			requestObject.put("apply_ids", array);
			requestObject.put("stat", stat);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_MEMBER_INVITATION, domin + "member/invitation", MapEntity.class, requestObject);
		} catch (Exception e) {
			Logger.d("requestMemberInvitation Exception" + e);
		}
	}

	/**
	 * Reads the apply list under member/handle; group_id is sent only when non-empty.
	 */
	public void requestApplyList(OnRequestCallBack callback, String group_id) {
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			if(!TextUtils.isEmpty(group_id)){
				requestObject.put("group_id", group_id);
			}
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.REQID_APPLY_LIST, domin + "member/handle",
					ApplyListEntity.class, requestObject);
		} catch (Exception e) {

		}
	}


	//获取二维码Url
	public void requestQrCodeUrl(OnRequestCallBack callback, String id) {
		// The id argument is sent under the key group_id, with the current uid and the token flag.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
			requestObject.put("group_id", id);
			HttpManager httpManager = new HttpManager(callback);
			httpManager.setUseToken(true);
			httpManager.post(RequestFactory.SOCIAL_QRCODE_URL, domin + "code2/get_url",MapEntity.class,requestObject);
		}catch (Exception e){
			Logger.d("requestQrCodeUrl Exception"+e);
		}
	}
}
