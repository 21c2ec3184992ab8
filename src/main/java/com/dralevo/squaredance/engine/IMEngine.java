/*
 * Builds XMPP chat messages for the logged-in user and sends them through XMPPUtils.
 * sendCircleDynamic sends a circle activity notice to one user, with a JSON payload in the custom
 * field. sendStudyMessage sends a study-video notice to a group. Both take sender details from the
 * stored user info and label each message with a fresh id from createMessageId.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.params.StudyParams;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.UUID;

import org.json.JSONObject;

public class IMEngine {
	/**
	 * Hashes a random UUID, giving a new id on each call.
	 */
	public static String createMessageId(){
		return DeviceUtils.md5(UUID.randomUUID().toString());
	}


	public static void sendCircleDynamic(String toMUserId,String dynamic_id,
	                                     String comment_content,int like,String video_img,
	                                     String pic,String dynamic_content,String to_user_id,String to_nickname){
		SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
		Logger.d("from:"+userInfo.getMUserId()+",to_m_user_id:"+toMUserId+",nick:"+userInfo.getNickName()
				+",dynamic_id:"+dynamic_id+",comm_content:"+comment_content+",like:"+like
				+",video_img:"+video_img+",pic:"+pic+",dynamic_content:"+dynamic_content
		);
		// Nothing is sent or reported unless the recipient id, the sender's own id and dynamic_id
		// are all non-empty.
		if(!TextUtils.isEmpty(toMUserId) && !TextUtils.isEmpty(userInfo.getMUserId()) && !TextUtils.isEmpty(dynamic_id)) {
			Message message = new Message();
			message.setType(Message.Type.chat);
			String fromMUserId;
			// Appends the "@mk" suffix only when it is missing, so "1001" becomes "1001@mk" while
			// "1001@mk" is kept as is; the recipient id below gets the same treatment.
			if(userInfo.getMUserId().indexOf("@mk") < 0) {
				fromMUserId = userInfo.getMUserId() + "@mk";
			}else{
				fromMUserId = userInfo.getMUserId();
			}
			message.setFrom(fromMUserId);
			String toMUserIdTemp = toMUserId;
			if(toMUserIdTemp.indexOf("@mk") < 0) {
				toMUserIdTemp = toMUserId + "@mk";
			}
			message.setTo(toMUserIdTemp);
			message.setNewsId(createMessageId());
			JSONObject object = new JSONObject();
			try {
				object.put("dynamic_id",dynamic_id);
				object.put("newstype", "circle_dynamic_notice");
				// Optional fields are added only when non-empty. like is added when it is zero or
				// more, so a negative value leaves it out.
				if(!TextUtils.isEmpty(comment_content))
				object.put("comment_content", comment_content);
				if(like >= 0)
				object.put("like", like);
				if(!TextUtils.isEmpty(video_img))
				object.put("video_img", video_img);
				if(!TextUtils.isEmpty(pic))
				object.put("pic", pic);
				if(!TextUtils.isEmpty(dynamic_content))
				object.put("dynamic_content", dynamic_content);

				if(!TextUtils.isEmpty(userInfo.getNickName()))
				object.put("nickname", userInfo.getNickName());
				if(!TextUtils.isEmpty(userInfo.getAvatar_address()))
				object.put("avatar", userInfo.getAvatar_address());

				// user_id and m_user_id are always written, unlike the optional fields around
				// them.
				object.put("user_id", userInfo.getUid());
				object.put("m_user_id", userInfo.getMUserId());

				if(!TextUtils.isEmpty(to_user_id))
				object.put("to_user_id", to_user_id);
				if(!TextUtils.isEmpty(to_nickname))
				object.put("to_nickname", to_nickname);

			}catch (Exception e){
			}

			message.setNewstype(null);
			// "&" must be escaped first, or the entities made for "<" and ">" would be escaped
			// again. Example: "a<b&c" becomes "a&lt;b&amp;c".
			String body = object.toString()
					.replaceAll("&", "&amp;")
					.replaceAll("<","&lt;")
					.replaceAll(">", "&gt;");
			message.setCustom(body);

			Logger.d("message:"+message.toXML());

			XMPPUtils.sendMessage(message);
		}
	}

	public static void sendStudyMessage(String groupId,String videoId){
		StudyParams studyParams;
		String userType;
		// The user type string is chosen from isCoach and passed, with the nickname and uid, into
		// StudyParams.
		if(SPEngine.getSPEngine().getUserInfo().isCoach()){
			userType = "coash";
		}else{
			userType = "common";
		}
		StudyParams.StudyUser user = new StudyParams.StudyUser(
				userType,
				SPEngine.getSPEngine().getUserInfo().getNickName(),
				SPEngine.getSPEngine().getUserInfo().getUid()
		);
		studyParams = new StudyParams(videoId, "studyvideo", user);
		Message message = new Message();
		message.setNewsId(IMEngine.createMessageId());
		// Every study message goes to the same "group.mk" address, so the target group comes only
		// from groupId.
		message.setTo("group.mk");
		message.setType(Message.Type.chat);
		message.setGroupId(groupId);
		// The custom body is whatever StudyParams.toString() yields for the video id, the
		// "studyvideo" type and the user.
		message.setCustom(studyParams.toString());
		XMPPUtils.sendMessage(message);
	}
}
