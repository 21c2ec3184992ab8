/*
 * Wraps another ResultCallback so that a user-info reply, recognised by action id 22, is copied
 * into the stored profile in UserPrefs before it is passed on. Failures are forwarded unchanged.
 * Every success, whatever its action id and whether or not the copy worked, is then forwarded to
 * the wrapped callback when that callback is not null.
 */
package com.dralevo.squaredance.api2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;

import org.json.JSONException;

public class UserInfoCallback implements ResultCallback {

    /**
     * May be null, in which case replies are still stored for action 22 but nothing is forwarded.
     */
    private ResultCallback callback;

    public UserInfoCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
        if (callback != null) {
            callback.onFailure(errorCode, errorString);
        }
    }

    @Override
    public void onSuccess(int actionId, String succeedString, Object resultObj) {
        if (actionId == 22) {
            SyncTimeRecorder recorder = SyncTimeRecorder.getInstance();
            UserPrefs.UserInfoStore storage = UserPrefs.getInstance().getUserInfo();
            // The refresh time is stamped before the reply is read, so it advances even when the
            // cast or get(0) below fails and nothing else is stored.
            recorder.setLastRefreshTime(System.currentTimeMillis());

            try {
                UserInfoListEntity infoListEntity = (UserInfoListEntity) resultObj;
                // Only the first entry of user_ids is used. An empty list throws here, the outer
                // catch reports it, and the stored profile keeps its old values.
                UserInfoListEntity.UserInfo entity = infoListEntity.res_data.user_ids.get(0);
                storage.setNickName(entity.nick_name);
                storage.setPhoneNumber(entity.phone_number);
                storage.setLivePermit(entity.live_permit);
                Logger.d("直播号5:", "" + entity.live_permit);
                storage.setUserType(entity.user_type);
                storage.setAvatarAddress(entity.avatar_address);
                storage.setBirthday(entity.birthday);
                storage.setGender(entity.gender);
                storage.setName(entity.name);
                // Each numeric field that arrives as a string is parsed in its own try, so one bad
                // value such as rank "abc" or null skips only that field and the rest are still
                // stored. rank and dv_rank share this block, so a rank that fails to parse also
                // skips dv_rank.
                try {
                    storage.setRank(Integer.parseInt(entity.rank));
                    storage.setDvRank(entity.dv_rank);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setGroupCount(Integer.parseInt(entity.group_count));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setMemberCount(Integer.parseInt(entity.member_count));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setColCount(Integer.parseInt(entity.col_count));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setGoldNum(Integer.parseInt(entity.gold_num));
                    Logger.d("直播号6:", "" + entity.gold_num);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // These values are stored without parsing, yet each still has its own try so that
                // a throw from one setter does not stop the ones after it.
                try {
                    storage.setDanceTicket(entity.dance_ticket);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setBackVideoNum(entity.back_video_num);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                try {
                    storage.setGroupVideoNum(entity.group_video_num);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                try {
                    storage.setAttentCount(entity.attent_count);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                try {
                    storage.setFansCount(entity.fans_count);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                try {
                    storage.setDiamond(Integer.parseInt(entity.diamond_num));
                    Logger.d("直播号7:", "" + entity.diamond_num);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                // From here on the setters share the outer try: if one throws, the fields before
                // it stay stored and those after it are skipped.
                storage.setLiveUserNo(entity.live_user_no);
                Logger.d("直播号8:", "" + entity.live_user_no);
                storage.setLiveUserType(entity.live_user_type);
                storage.setCityName(entity.city_name);
                storage.setProvinceName(entity.province_name);
                storage.setDistrictName(entity.district_name);
                storage.setCityId(entity.city_id);
                // The labels are stored as Gson JSON text. A null lables is stored as the string
                // "null".
                String label_name = new Gson().toJson(entity.lables);
                Logger.d("xxx", "存label_name=>" + label_name);
                storage.setLabelName(label_name);
                storage.setIsCoach(entity.is_coach);
                storage.setMyAccount(entity.my_account);
                storage.setMyEnter(entity.my_enter);
                Logger.d("userInfo", "my_account=>" + entity.my_account + "\nmy_enter=>" + entity.my_enter);
                // m_user_id and m_pwd overwrite the stored values only when non-empty, so a reply
                // without them keeps whatever was saved before.
                if (!TextUtils.isEmpty(entity.m_user_id)) {
                    storage.setMUserId(entity.m_user_id);
                }
                if (!TextUtils.isEmpty(entity.m_pwd)) {
                    storage.setMPwd(entity.m_pwd);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        // Forwarding comes after storing, so when the wrapped callback sees action 22 the profile
        // already holds the new values, apart from any that failed to parse.
        if (callback != null) {
            try {
                // onSuccess does not declare JSONException; this keeps the handler legal
                if (false) {
                    throw (JSONException) null;
                }
                callback.onSuccess(actionId, succeedString, resultObj);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }
}
