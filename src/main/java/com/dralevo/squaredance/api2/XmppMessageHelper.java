/*
 * Builds XMPP chat messages from the stored user profile and sends them: a study-video message to
 * a group and a circle notice to another user. Both methods give the message a new id from
 * createNewsId, put a payload in the custom field and pass the message to XMPPUtils.sendMessage.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.params.StudyParams;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.UUID;

import org.json.JSONObject;

public class XmppMessageHelper {

    /**
     * MD5 of a random UUID string, so each call yields a new id and no state is kept between
     * calls.
     */
    public static String createNewsId() {
        return DeviceUtils.md5(UUID.randomUUID().toString());
    }

    public static void sendStudyMessage(String groupId, String studyId) {
        // The sender type is "coash" when isUserTypeThree is true and "common" otherwise. Nickname
        // and user id come from the stored profile at call time.
        String type = UserPrefs.getInstance().getUserInfo().isUserTypeThree() ? "coash" : "common";
        StudyParams.StudyUser user = new StudyParams.StudyUser(type, UserPrefs.getInstance().getUserInfo().getNickName(), UserPrefs.getInstance().getUserInfo().getUserId());

        StudyParams params = new StudyParams(studyId, "studyvideo", user);

        Message msg = new Message();
        msg.setNewsId(createNewsId());
        // The group message goes to group.mk with the group id set on it and the StudyParams text,
        // typed "studyvideo", as its payload.
        msg.setTo("group.mk");
        msg.setType(Message.Type.chat);
        msg.setGroupId(groupId);
        msg.setCustom(params.toString());

        XMPPUtils.sendMessage(msg);
    }


    public static void sendCircleNotice(String to_m_user_id, String dynamic_id, String comm_content,
                                        int like, String video_img, String pic, String dynamic_content,
                                        String toUserId, String toNickname) {
        UserPrefs.UserInfoStore store = UserPrefs.getInstance().getUserInfo();
        Logger.d("from:" + store.getMUserId() + ",to_m_user_id:" + to_m_user_id + ",nick:" + store.getNickName() + ",dynamic_id:" + dynamic_id + ",comm_content:" + comm_content
                + ",like:" + like + ",video_img:" + video_img + ",pic:" + pic + ",dynamic_content:" + dynamic_content);
        //必要参数校验FAIL
        if (TextUtils.isEmpty(to_m_user_id) || TextUtils.isEmpty(store.getMUserId()) || TextUtils.isEmpty(dynamic_id)) {
            // Sending is skipped without a report when the target, the sender's m_user_id or the
            // dynamic id is empty.
            return;
        }

        Message msg = new Message();
        msg.setType(Message.Type.chat);

        String from = store.getMUserId();
        // The "@mk" suffix is added only when the id doesn't already contain it anywhere: "1234"
        // becomes "1234@mk" and "1234@mk" is left as is. The to id below follows the same rule.
        if (from.indexOf("@mk") < 0) {
            from += "@mk";
        }
        msg.setFrom(from);

        String to = to_m_user_id;
        if (to.indexOf("@mk") < 0) {
            to += "@mk";
        }
        msg.setTo(to);
        msg.setNewsId(createNewsId());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dynamic_id", dynamic_id);
            jsonObject.put("newstype", "circle_dynamic_notice");
            if (!TextUtils.isEmpty(comm_content)) {
                jsonObject.put("comment_content", comm_content);
            }
            // A negative like leaves the key out, while 0 is still sent.
            if (like >= 0) {
                jsonObject.put("like", like);
            }
            if (!TextUtils.isEmpty(video_img)) {
                jsonObject.put("video_img", video_img);
            }
            if (!TextUtils.isEmpty(pic)) {
                jsonObject.put("pic", pic);
            }
            if (!TextUtils.isEmpty(dynamic_content)) {
                jsonObject.put("dynamic_content", dynamic_content);
            }
            if (!TextUtils.isEmpty(store.getNickName())) {
                jsonObject.put("nickname", store.getNickName());
            }
            if (!TextUtils.isEmpty(store.getAvatarAddress())) {
                jsonObject.put("avatar", store.getAvatarAddress());
            }
            // These two are put without an empty check, so a null value just leaves the key out.
            jsonObject.put("user_id", store.getUserId());
            jsonObject.put("m_user_id", store.getMUserId());

            if (!TextUtils.isEmpty(toUserId)) {
                jsonObject.put("to_user_id", toUserId);
            }
            if (!TextUtils.isEmpty(toNickname)) {
                jsonObject.put("to_nickname", toNickname);
            }
        } catch (Exception e) {
            // A failure while filling the JSON is reported but doesn't stop the send, so the
            // message goes out with only the keys put before the failure.
            ErrorReporter.report(e);
        }
        msg.setNewstype(null);
        String content = jsonObject.toString();
        // The JSON is XML-escaped because it goes inside the message XML. & must be escaped first
        // so the &lt; and &gt; made afterwards are not escaped again. For example, a<b&c becomes
        // a&lt;b&amp;c.
        content = content.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        msg.setCustom(content);
        Logger.d("message:" + msg.toXML());
        XMPPUtils.sendMessage(msg);
    }

}
