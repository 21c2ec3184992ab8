/*
 * Builds JSON request bodies for account, verification-code, profile, contact, third-party login
 * and gold-balance calls, and sends each one as a POST through a new HttpManager wrapped around
 * the caller's callback. Each call is tagged with a RequestFactory id and with the entity class
 * that the response should be parsed into, and it is posted to the shared base path plus a
 * relative endpoint. The class keeps no mutable state, so its methods can be called in any order.
 * Methods that send the current user's id read it from SPEngine's stored user info, so they only
 * produce a request once that info has been saved. Any exception while the body is built or the
 * request is started is printed and swallowed, and nothing in these methods invokes the callback
 * in that case.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGoldEntity;
import com.dralevo.squaredance.entity.PhoneInfoEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEngine {

    /**
     * Every endpoint URL is this prefix joined directly with a relative path such as
     * "account/login"; the prefix ends with a slash, so the paths are written without a leading
     * one.
     */
    private final String domin = "http://api.service.example/v1/";

    /**
     * loginId检查
     *
     * @param loginId
     */
    public void requestUserId(OnRequestCallBack callBack, String loginId) {
        // Only the login id is sent, and the response is parsed as a BaseEntity rather than a
        // MapEntity. No token is attached, so the check can run before the user has signed in.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_CHECK_USER_ID, domin + "user/check_login_id", BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 验证码请求
     *
     * @param loginId 用户名
     * @param type    类型
     */
    public void requestGetCode(OnRequestCallBack callBack, String loginId, String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);
            // The type string is passed through unchanged; its allowed values are defined by the
            // server, not checked here.
            jsonObject.put("type", type);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_GET_CODE, domin + "code/get", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码检查
     *
     * @param code    验证码
     * @param loginId phone
     */
    public void requestCodeCheck(OnRequestCallBack callBack, String code, String loginId) {
        // The parameter order is (code, loginId), but the body keys come out as login_id and code;
        // callers must pass the arguments in the declared order, because both are strings and a
        // swap would still compile.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);
            jsonObject.put("code", code);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_CODE_CHECK, domin + "code/check", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户注册
     *
     * @param valiCode   验证码
     * @param phone      phone
     * @param password   密码
     * @param deviceType 设备ID
     */
    public void requestRegister(OnRequestCallBack callBack, String valiCode,
                                String phone, String password, String deviceType, String nickName, String inviteCode, String avatarAddress) {

        // Builds the registration body without a token. The plain password never leaves the
        // device: it is turned into an MD5 hex digest and upper-cased, in the same way as in
        // login, password change and reset, so the server can compare the stored values.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vali_code", valiCode);
            jsonObject.put("login_id", phone);
            jsonObject.put("passwd", DeviceUtils.md5(password).toUpperCase());
            // The argument named deviceType is sent under the key device_id, while requestLogin
            // sends its deviceType under type.
            jsonObject.put("device_id", deviceType);
            jsonObject.put("nick_name", nickName);
            // TextUtils.isEmpty is true for both null and "", so optional fields are left out of
            // the body entirely rather than sent empty.
            if (!TextUtils.isEmpty(inviteCode)) {
                jsonObject.put("invite_code", inviteCode);
            }
            if (!TextUtils.isEmpty(avatarAddress)) {
                jsonObject.put("avatar_address", avatarAddress);
            }

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_REGISTER, domin + "account/reg", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登录
     *
     * @param loginId    用户名
     * @param password   密码
     * @param deviceType 类型
     */
    public void requestLogin(OnRequestCallBack callBack, String loginId, String password, String deviceType) {
        // Login sends the hashed password under passwd. Because the digest is upper-cased, a hex
        // result such as "ab3f..." is sent as "AB3F...", matching what requestRegister stored.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);
            jsonObject.put("passwd", DeviceUtils.md5(password).toUpperCase());
            jsonObject.put("type", deviceType);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_LOGIN, domin + "account/login", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置身份
     *
     * @param userId   用户ID
     * @param identity 身份
     */
    public void requestSetIdentity(OnRequestCallBack callBack, String userId, int identity) {
        // The identity is put as an int, so it is serialised as a JSON number rather than a
        // string, unlike most ids in this class.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("user_type", identity);

            HttpManager request = new HttpManager(callBack);
            // The body alone does not authenticate this call; setUseToken(true) makes HttpManager
            // attach the session token, as in every other method that changes an existing account.
            request.setUseToken(true);
            request.post(RequestFactory.REQID_SET_IDENTITY, domin + "user/set_identity", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键登录
     *
     * @param userId 用户ID
     */
    public void requestOneKeyLogin(OnRequestCallBack callBack, String userId, String token) {
        // The body's type is the fixed string "1", while the request itself is given type "2"
        // through setType. The two values go to different places, so changing one does not change
        // the other.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("type", "1");

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            // Unlike the other token-protected calls, the token comes from the caller, presumably
            // because no session has been stored yet when this runs.
            request.setToken(token);
            request.setType("2");
            request.post(RequestFactory.REQID_ONEKEYLOGIN, domin + "account/one_key_login", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 退出登录
     */
    public void requestLogout(OnRequestCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            // If SPEngine holds no user info, getUserInfo() returns null here and the resulting
            // NullPointerException is caught below, so no logout request is sent.
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_LOGOUT, domin + "account/logout", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改用户密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void requestModifyPwd(OnRequestCallBack callBack, String oldPassword, String newPassword) {
        // Both the old and the new password are hashed with the same MD5-and-uppercase rule, so
        // the old value matches what registration or the last reset stored.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("old_passwd", DeviceUtils.md5(oldPassword).toUpperCase());
            jsonObject.put("new_passwd", DeviceUtils.md5(newPassword).toUpperCase());

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_MODIFY_PWD, domin + "account/set_passwd", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     *
     * @param loginId  phone
     * @param valiCode 验证码
     */
    public void requestResetPwd(OnRequestCallBack callBack, String loginId, String newPassword, String valiCode) {
        // No token is attached: a reset relies on the verification code from requestGetCode and
        // requestCodeCheck instead of an existing session.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);
            jsonObject.put("new_passwd", DeviceUtils.md5(newPassword).toUpperCase());
            jsonObject.put("vali_code", valiCode);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_RESETPWD, domin + "account/reset_passwd", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改地区
     */
    public void requestEditArea(OnRequestCallBack callBack, String province_id, String cityId, String districtId) {
        // Shares the request id and the user/edit_info endpoint with requestEditInfo and
        // requestEditName; each of the three sends only its own fields plus user_id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("province_id", province_id);
            // An empty or null city is sent as "" instead of being left out. With Android's
            // JSONObject, put with a null value removes the key, so a null cityId would otherwise
            // drop city_id; sending "" keeps the key. For example, (province "11", city null,
            // district null) sends city_id "" and district_id "".
            if (TextUtils.isEmpty(cityId)) {
                jsonObject.put("city_id", "");
            } else {
                jsonObject.put("city_id", cityId);
            }
            if (TextUtils.isEmpty(districtId)) {
                jsonObject.put("district_id", "");
            } else {
                jsonObject.put("district_id", districtId);
            }
            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_EDIT_INFO, domin + "user/edit_info", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改昵称
     *
     * @param nickName 用户昵称
     */
    public void requestEditInfo(OnRequestCallBack callBack, String nickName) {
        // Sends only nick_name and user_id. A null nickName would remove the key, leaving a body
        // that carries just the user id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nick_name", nickName);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_EDIT_INFO, domin + "user/edit_info", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑名字
     */
    public void requestEditName(OnRequestCallBack callBack, String name) {
        // The field is name, distinct from nick_name in requestEditInfo, although both go to the
        // same endpoint with the same request id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_EDIT_INFO, domin + "user/edit_info", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //头像修改
    public void setUserAvata(OnRequestCallBack callBack, String address) {
        // Uses its own endpoint and parses into a BaseEntity; if the address is null,
        // avatar_address is left out of the body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("avatar_address", address);

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_SET_AVATAR, domin + "user/set_avatar", BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的信息
     */
    public void requestMyUserInfo(OnRequestCallBack callBack) {
        // The server expects a list of ids even for one user, so the stored uid is wrapped in a
        // one-element JSONArray. No token is attached to this lookup.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray listIds = new JSONArray();
            listIds.put(SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("user_ids", listIds);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_GET_MYUSER_INFO, domin + "user/get_user_list", UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求获取用户信息
     */
    public void requestUserInfo(OnRequestCallBack callBack, String userId) {
        // Same endpoint and body shape as requestMyUserInfo; only the source of the id and the
        // request id passed to post differ.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray listIds = new JSONArray();
            listIds.put(userId);
            jsonObject.put("user_ids", listIds);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_GET_USER_INFO, domin + "user/get_user_list", UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求获取用户信息
     */
    public void requestUsersInfo(OnRequestCallBack callBack, List<String> loginIds) {
        // Each id is copied into the array in list order. An empty list sends "user_ids": []; a
        // null list throws in the for-each, which the catch swallows, so nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray listIds = new JSONArray();
            for (String loginId : loginIds) {
                listIds.put(loginId);
            }
            jsonObject.put("user_ids", listIds);

            HttpManager request = new HttpManager(callBack);
            request.post(RequestFactory.REQID_GET_USERS_INFO, domin + "user/get_user_list", UserInfoListEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查手机号码
     */
    public void checkPhone(OnRequestCallBack callBack, List<String> phones) {
        // Unlike requestUsersInfo, a null or empty phone list is guarded, so the request is still
        // sent with an empty phones array.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            JSONArray listPhones = new JSONArray();
            if (phones != null && phones.size() > 0) {
                for (String phone : phones) {
                    listPhones.put(phone);
                }
            }
            jsonObject.put("phones", listPhones);

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_CHECKPHONE, domin + "user/check_phone", PhoneInfoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过手机邀请入群请求
     */
    public void inviteMobileJoinTeam(OnRequestCallBack callBack, String teamId, String loginId, String name) {
        // The arguments are renamed on the way out: teamId becomes group_id and loginId becomes
        // phone_number. The response is parsed with the same PhoneInfoEntity class as checkPhone.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SPEngine.getSPEngine().getUserInfo().getUid());
            jsonObject.put("group_id", teamId);
            jsonObject.put("phone_number", loginId);
            jsonObject.put("name", name);

            HttpManager request = new HttpManager(callBack);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_INVITE_MOBILE_JOIN_TEAM, domin + "user/add/coach", PhoneInfoEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存第三方登陆用户信息
     *
     * @param openId           第三方用户标识
     * @param accessToken      access_token
     * @param thirdAvatarAddre 第三方平台头像地址
     * @param thirdNickName    第三方平台昵称
     * @param type             用户类型
     */
    public void requestSaveThirdLogin(OnRequestCallBack callback, String openId, String accessToken, String thirdAvatarAddre,
                                      String thirdNickName, String type) {
        // Sends the third-party identity and profile values without a token. Compared with
        // requesThirdLogin, it has no refresh_token or device_id and posts to the non-v2 path with
        // its own request id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_id", openId);
            jsonObject.put("access_token", accessToken);
            // Only the avatar value is logged; it is logged before being put, so the log shows the
            // value as passed in, including null.
            Logger.d("third_avatar_address", "third_avatar_address:" + thirdAvatarAddre);

            jsonObject.put("third_avatar_address", thirdAvatarAddre);
            jsonObject.put("third_nick_name", thirdNickName);
            jsonObject.put("type", type);

            HttpManager request = new HttpManager(callback);
            request.post(RequestFactory.REQID_SAVETHIRDLOGIN, domin + "account/third_login", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定第三方登陆用户ID
     *
     * @param openId 第三方用户标识
     * @param userId 用户id
     */
    public void requestBindThirdLogin(OnRequestCallBack callback, String openId, String userId) {
        // Links an open id to an existing user and therefore needs the session token, unlike
        // requestSaveThirdLogin.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_id", openId);
            jsonObject.put("user_id", userId);

            HttpManager request = new HttpManager(callback);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_BINDTHIRDLOGIN, domin + "account/set_third_login", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的金币
     */
    public void requesMyGold(OnRequestCallBack callback, String userId) {
        // The user id comes from the caller rather than from SPEngine, so a balance can be
        // requested for any id the caller supplies, with the session token attached.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);

            HttpManager request = new HttpManager(callback);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_USER_GOLD, domin + "user/gold", MyGoldEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 金币明细
     */
    public void requesGoldDetail(OnRequestCallBack callback, String size, String id, String tempId, String type) {
        // All four fields are sent as strings exactly as passed; the argument id is sent under
        // user_id. Any of them that is null is removed from the body by JSONObject.put.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", size);
            jsonObject.put("user_id", id);
            jsonObject.put("temp_id", tempId);
            jsonObject.put("type", type);

            HttpManager request = new HttpManager(callback);
            request.setUseToken(true);
            request.post(RequestFactory.REQID_GOLD_DETAIL, domin + "task/gold_detail", GoldDetailEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否设置过密码
     */
    public void requesCheckSetPwd(OnRequestCallBack callback, String phone) {
        // Sends the phone under the key phone rather than login_id and needs no token, so it can
        // run before login.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);

            HttpManager request = new HttpManager(callback);
            request.post(RequestFactory.REQID_CHECKSETPWD, domin + "user/check_set_password", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方登录绑定号码
     */
    public void requesBindThirdPhone(OnRequestCallBack callback, String phone, String openId, String valiCode, String inviteCode) {
        // Unlike requestRegister, invite_code is put without an emptiness check: an empty string
        // is sent as "", while null removes the key.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("open_id", openId);
            jsonObject.put("vali_code", valiCode);
            jsonObject.put("invite_code", inviteCode);

            HttpManager request = new HttpManager(callback);
            request.post(RequestFactory.REQID_BINDTHIRDPHONE, domin + "user/third_bind_phone", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方登录
     */
    public void requesThirdLogin(OnRequestCallBack callback, String openId, String accessToken, String refreshToken, String thirdAvatarAddre,
                                 String thirdNickName, String type, String deviceId) {
        // The v2 login adds refresh_token and device_id to the fields of requestSaveThirdLogin and
        // posts to the account/v2 path with a different request id, so the two calls are not
        // interchangeable.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open_id", openId);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("refresh_token", refreshToken);
            Logger.d("third_avatar_address", "third_avatar_address:" + thirdAvatarAddre);

            jsonObject.put("third_avatar_address", thirdAvatarAddre);
            jsonObject.put("third_nick_name", thirdNickName);
            jsonObject.put("type", type);
            jsonObject.put("device_id", deviceId);

            HttpManager request = new HttpManager(callback);
            request.post(RequestFactory.REQID_THIRD_LOGIN_V2, domin + "account/v2/third_login", MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查邀请码是否有效
     */
    public void requestCheckInviteCode(OnRequestCallBack callback, String inviCode) {
        // Validation happens on the server only; the code is sent as given, with no token, and the
        // response is parsed as a BaseEntity.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invite_code", inviCode);

            HttpManager request = new HttpManager(callback);
            request.post(RequestFactory.CHECKINVITECODE, domin + "user/check_invite_code", BaseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
