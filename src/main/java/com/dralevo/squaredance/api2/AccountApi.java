/*
 * Builds and sends the app's account, profile, gold, payment and group HTTP requests through one
 * shared instance returned by getInstance. Each method appends an endpoint path to baseUrl and
 * fills a JSONObject with request fields. It then creates a fresh HttpManager bound to the
 * caller's callback and posts with a request id and the entity class the reply is parsed into.
 * Every method is void, so callers see results only through the callback. Many methods read the
 * current user id from UserPrefs, which assumes a user is stored there, and all catch and print
 * exceptions thrown while building or sending.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api3.GoldApi;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.CoachGroupListEntity;
import com.dralevo.squaredance.entity.DiamondDetailEntity;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGoldEntity;
import com.dralevo.squaredance.entity.PayConfigEntity;
import com.dralevo.squaredance.entity.PhoneInfoEntity;
import com.dralevo.squaredance.entity.ReceiveGiftEntity;
import com.dralevo.squaredance.entity.RechargeEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号接口
 */
public class AccountApi implements GoldApi {

    /**
     * Endpoint paths such as "user/check_login_id" are appended with no separator added, so the
     * combined ApiConfig base URL and version must supply any trailing slash. The value is
     * computed once, when the single instance is constructed.
     */
    final private String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;
    /**
     * The only constructor is private, so this field holds the one instance created by
     * getInstance.
     */
    private static AccountApi instance;

    private AccountApi() {
    }

    /**
     * The first null test skips locking once the instance exists. The second test, inside the
     * class lock, stops two threads that both saw null from each constructing one.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void checkPhoneRegistered(ResultCallback callback, String loginId) {
        try {
            String checkPhone = baseUrl + "user/check_login_id";
            JSONObject json = new JSONObject();
            json.put("login_id", loginId);

            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_CHECK_USER_ID, checkPhone, BaseEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void getCheckCode(ResultCallback callback, String loginId, String type) {
        try {
            String loginUrl = baseUrl + "code/get";
            JSONObject obj = new JSONObject();
            obj.put("login_id", loginId);
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_GET_CODE, loginUrl, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void verifyCheckCode(ResultCallback callback, String code, String loginId) {
        try {
            String loginUrl = baseUrl + "code/check";
            JSONObject obj = new JSONObject();
            obj.put("login_id", loginId);
            obj.put("code", code);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_CODE_CHECK, loginUrl, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    @Override
    public void register(ResultCallback callback, String valiCode, String phoneNumber, String passWord, String deviceCode, String nickName, String inviteCode, String headImage, String provinceId, String cityId, String countryId) {
        try {
            String loginUrl = baseUrl + "account/reg";
            JSONObject obj = new JSONObject();
            obj.put("vali_code", valiCode);
            obj.put("login_id", phoneNumber);
            obj.put("passwd", DeviceUtils.md5(passWord).toUpperCase());
            obj.put("device_id", deviceCode);
            obj.put("uuid", DeviceUtils.md5(deviceCode).toUpperCase());
            obj.put("nick_name", nickName);
            // TextUtils.isEmpty treats null and "" alike. invite_code and avatar_address are left
            // out entirely when empty, whereas the three location ids below are always present and
            // fall back to "".
            if (!TextUtils.isEmpty(inviteCode)) {
                obj.put("invite_code", inviteCode);
            }
            if (!TextUtils.isEmpty(headImage)) {
                obj.put("avatar_address", headImage);
            }

            if (TextUtils.isEmpty(provinceId)) {
                obj.put("province_id", "");
            } else {
                obj.put("province_id", provinceId);
            }
            if (TextUtils.isEmpty(cityId)) {
                obj.put("city_id", "");
            } else {
                obj.put("city_id", cityId);
            }
            // The countryId parameter is sent under the district_id key, the same key
            // updateAddress uses for its county code.
            if (TextUtils.isEmpty(countryId)) {
                obj.put("district_id", "");
            } else {
                obj.put("district_id", countryId);
            }
            // Every field is in place before post is called. A JSONException from any put above
            // jumps to the catch block, and then no request is sent.
            HttpManager loginManager = new HttpManager(callback);
            loginManager.post(RequestFactory.REQID_REGISTER, loginUrl, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void checkAddress(ResultCallback callback, String userId) {
        try {
            String url = baseUrl + "account/check_user_address";
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);

            HttpManager httpManager = new HttpManager(callback);
            // The token flag is set on the HttpManager before post, the call that issues the
            // request. Setting it afterwards would not affect this request.
            httpManager.setUseToken(true);
            httpManager.post(2054, url, MapEntity.class, obj);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void loginByPhone(ResultCallback callback, String loginId, String pwd, String type) {
        try {
            String url = baseUrl + "account/login";
            JSONObject obj = new JSONObject();
            obj.put("login_id", loginId);
            obj.put("passwd", DeviceUtils.md5(pwd).toUpperCase());
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_LOGIN, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void confirmReceipt(ResultCallback callback, String moOpenId, String userId) {
        try {
            String url = baseUrl + "account/set_third_login";
            JSONObject obj = new JSONObject();
            obj.put("open_id", moOpenId);
            obj.put("user_id", userId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_BINDTHIRDLOGIN, url, MapEntity.class, obj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void resetPassword(ResultCallback callback, String postReqPhoneNumber, String passWord, String verifyCode) {
        try {
            String url = baseUrl + "account/reset_passwd";
            JSONObject obj = new JSONObject();
            obj.put("login_id", postReqPhoneNumber);
            obj.put("new_passwd", DeviceUtils.md5(passWord).toUpperCase());
            obj.put("vali_code", verifyCode);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_RESETPWD, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void logout(ResultCallback callback) {
        try {
            String url = baseUrl + "account/logout";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_LOGOUT, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void requestAuthStatus(ResultCallback<MapEntity> callback, String appVersion) {
        try {
            String url = baseUrl + "rank/userInfo";
            JSONObject obj = new JSONObject();
            obj.put("apply_version", appVersion);
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2059, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 账户-修改密码
     *
     * @param callback
     * @param oldPsw   用户原密码
     * @param newPsw   用户新密码
     */
    @Override
    public void modifyPassword(ResultCallback callback, String oldPsw, String newPsw) {
        // Both the old and the new password go through the md5-and-uppercase step used at login,
        // so neither is sent as typed text.
        try {
            String url = baseUrl + "account/set_passwd";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("old_passwd", DeviceUtils.md5(oldPsw).toUpperCase());
            obj.put("new_passwd", DeviceUtils.md5(newPsw).toUpperCase());
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_MODIFY_PWD, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    @Override
    public void updateNickname(ResultCallback callback, String userName) {
        try {
            String url = baseUrl + "user/edit_info";
            JSONObject obj = new JSONObject();
            obj.put("nick_name", userName);
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void activateVip(ResultCallback callback, final String name) {
        try {
            String url = baseUrl + "user/edit_info";
            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void updateAddress(ResultCallback callback, final String provinceCode, final String cityCode, final String countyCode) {
        try {
            String url = baseUrl + "user/edit_info";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            // The keys behave unevenly here. province_id is left out when empty, but city_id and
            // district_id are sent as "". register, by contrast, sends "" for an empty province as
            // well.
            if (!TextUtils.isEmpty(provinceCode)) {
                obj.put("province_id", provinceCode);
            }
            if (TextUtils.isEmpty(cityCode)) {
                obj.put("city_id", "");
            } else {
                obj.put("city_id", cityCode);
            }
            if (TextUtils.isEmpty(countyCode)) {
                obj.put("district_id", "");
            } else {
                obj.put("district_id", countyCode);
            }

            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_EDIT_INFO, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void requestUserInfo(ResultCallback callback) {
        try {
            String url = baseUrl + "user/get_user_list";
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("user_ids", array);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_GET_MYUSER_INFO, url, UserInfoListEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void requestServicePhoneList(ResultCallback callback) {
        try {
            String url = baseUrl + "area/get_customer_telephone_numbers";
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(2041, url, MapEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void requestUserInfo(ResultCallback callback, String userId) {
        try {
            String url = baseUrl + "user/get_user_list";
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(userId);
            obj.put("user_ids", array);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_GET_USER_INFO, url, UserInfoListEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void updateAvatar(ResultCallback callback, String avatarAddress) {
        try {
            String url = baseUrl + "user/set_avatar";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("avatar_address", avatarAddress);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_SET_AVATAR, url, BaseEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void queryPhoneInfo(ResultCallback<PhoneInfoEntity> callback, List<String> phones) {
        try {
            String url = baseUrl + "user/check_phone";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());

            JSONArray array = new JSONArray();
            if (null != phones && phones.size() > 0) {
                for (String phone : phones) {
                    array.put(phone);
                }
            }
            obj.put("phones", array);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_CHECKPHONE, url, PhoneInfoEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void getUserGold(ResultCallback callback, String userId) {
        try {
            String url = baseUrl + "user/gold";
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_USER_GOLD, url, MyGoldEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getGoldDetail(ResultCallback callback, String size, String userId, String goldId, String type) {
        try {
            String url = baseUrl + "task/gold_detail";
            JSONObject obj = new JSONObject();
            obj.put("size", size);
            obj.put("user_id", userId);
            obj.put("temp_id", goldId);
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(RequestFactory.REQID_GOLD_DETAIL, url, GoldDetailEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkPhoneState(ResultCallback callback, String phone) {
        try {
            String url = baseUrl + "user/check_set_password";
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_CHECKSETPWD, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindPhone(ResultCallback callback, String phone, String open_id, String union_id, String vali_code, String invite_code) {
        try {
            String url = baseUrl + "user/third_bind_phone";
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            obj.put("open_id", open_id);
            obj.put("union_id", union_id);
            obj.put("vali_code", vali_code);
            obj.put("invite_code", invite_code);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_BINDTHIRDPHONE, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void thirdPartyLogin(ResultCallback callback, String open_id, String union_id, String access_token, String refresh_token, String third_avatar_address, String third_nick_name, String type,String deviceId) {
        try {
            String url = baseUrl + "account/v2/third_login";
            JSONObject obj = new JSONObject();
            obj.put("open_id", open_id);
            obj.put("union_id", union_id);
            obj.put("access_token", access_token);
            obj.put("refresh_token", refresh_token);
            Logger.d("third_avatar_address", "third_avatar_address:" + third_avatar_address);
            obj.put("third_avatar_address", third_avatar_address);
            obj.put("third_nick_name", third_nick_name);
            obj.put("type", type);
            obj.put("device_id", deviceId);
            obj.put("uuid", DeviceUtils.md5(deviceId).toUpperCase());
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.REQID_THIRD_LOGIN_V2, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void checkInviteCode(ResultCallback callback, String invite_code) {
        try {
            String url = baseUrl + "user/check_invite_code";
            JSONObject obj = new JSONObject();
            obj.put("invite_code", invite_code);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.post(RequestFactory.CHECKINVITECODE, url, BaseEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /*===============================钻石===================================*/
    @Override
    public void requestPayConfig(ResultCallback callback) {
        // This is the only method here that turns on setCacheEnabled and setUseLastCache. All
        // three flags are set before post sends the request.
        try {
            String url = baseUrl + "payment/get_pay_config";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setCacheEnabled(true);
            httpManager.setUseLastCache(true);
            httpManager.setUseToken(true);
            httpManager.post(2034, url, PayConfigEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void createRechargeOrder(ResultCallback callback, String buyId, int payWay) {
        try {
            String url = baseUrl + "payment/pay";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("buy_id", buyId);
            obj.put("pay_way", payWay);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2033, url, RechargeEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryPayResult(ResultCallback callback) {
        try {
            String url = baseUrl + "payment/query_pay_result";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("out_trade_no", UserPrefs.getInstance().getString("out_trade_no"));
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2037, url, MapEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDiamondRecords(ResultCallback callback, int size, String id, int type) {
        try {
            String url = baseUrl + "payment/query_detail";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("page_size", size);
            obj.put("record_id", id);
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2038, url, DiamondDetailEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getGifts(ResultCallback callback, int size, String id, int type) {
        try {
            String url = baseUrl + "channel/receive_gift";
            JSONObject obj = new JSONObject();
            obj.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("page_size", size);
            obj.put("record_id", id);
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(true);
            httpManager.post(2039, url, ReceiveGiftEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestGroupList(ResultCallback callback, String userId, int pageSize, String groupId, String type) {
        try {
            String url = baseUrl + "user/group/list";
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("self_user_id", UserPrefs.getInstance().getUserInfo().getUserId());
            obj.put("size", pageSize);
            obj.put("group_id", groupId);
            obj.put("type", type);
            HttpManager httpManager = new HttpManager(callback);
            httpManager.setUseToken(false);
            httpManager.post(2056, url, CoachGroupListEntity.class, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
