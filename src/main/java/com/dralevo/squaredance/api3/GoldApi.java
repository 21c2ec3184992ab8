/*
 * Declares account, login, phone-check, address, gold, diamond, gift and payment requests in
 * callback style: every method returns void and reports through the ResultCallback passed first.
 * Only queryPhoneInfo and requestAuthStatus fix the callback's result type; the others leave it
 * raw.
 */
package com.dralevo.squaredance.api3;

import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DiamondDetailEntity;
import com.dralevo.squaredance.entity.GoldDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGoldEntity;
import com.dralevo.squaredance.entity.PayConfigEntity;
import com.dralevo.squaredance.entity.PhoneInfoEntity;
import com.dralevo.squaredance.entity.ReceiveGiftEntity;
import com.dralevo.squaredance.entity.RechargeEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ResultCallback;

import java.util.List;

/**
 * 金币、钻石、礼物、充值等接口
 */
public interface GoldApi {

  void logout(ResultCallback callback);

  /**
   * Takes size and type as ints with a String id between them, the same shape as getGifts.
   */
  void requestDiamondRecords(ResultCallback callback, int size, String id, int type);

  void checkPhoneRegistered(ResultCallback callback, String loginId);

  void createRechargeOrder(ResultCallback callback, String buyId, int payWay);

  void requestGroupList(ResultCallback callback, String userId, int pageSize, String groupId, String type);

  void getCheckCode(ResultCallback callback, String loginId, String type);

  void loginByPhone(ResultCallback callback, String loginId, String pwd, String type);

  /**
   * Unlike requestDiamondRecords and getGifts, every argument here is a String, including size.
   */
  void getGoldDetail(ResultCallback callback, String size, String userId, String goldId, String type);

  void bindPhone(ResultCallback callback, String phone, String open_id, String union_id, String vali_code, String invite_code);

  /**
   * Eight String arguments follow the callback, so implementations tell them apart only by
   * position; deviceId comes last.
   */
  void thirdPartyLogin(ResultCallback callback, String open_id, String union_id, String access_token, String refresh_token, String third_avatar_address, String third_nick_name, String type,String deviceId);

  /**
   * Takes ten String arguments, starting with the validation code and ending with three region
   * ids.
   */
  void register(ResultCallback callback, String valiCode, String phoneNumber, String passWord, String deviceCode, String nickName, String inviteCode, String headImage, String provinceId, String cityId, String countryId);

  void queryPhoneInfo(ResultCallback<PhoneInfoEntity> callback, List<String> phones);

  /**
   * Overloaded with the userId form further down; callers choose between them by passing the id or
   * not.
   */
  void requestUserInfo(ResultCallback callback);

  void getGifts(ResultCallback callback, int size, String id, int type);

  void checkAddress(ResultCallback callback, String userId);

  /**
   * The code comes before the login id.
   */
  void verifyCheckCode(ResultCallback callback, String code, String loginId);

  /**
   * Takes the phone number, the new password, then the verification code, the opposite order from
   * verifyCheckCode, which puts the code first.
   */
  void resetPassword(ResultCallback callback, String postReqPhoneNumber, String passWord, String verifyCode);

  void requestServicePhoneList(ResultCallback callback);

  void requestAuthStatus(ResultCallback<MapEntity> callback, String appVersion);

  void confirmReceipt(ResultCallback callback, String moOpenId, String userId);

  void updateAddress(ResultCallback callback, String provinceCode, String cityCode, String countyCode);

  void requestPayConfig(ResultCallback callback);

  void updateNickname(ResultCallback callback, String userName);

  void modifyPassword(ResultCallback callback, String oldPsw, String newPsw);

  /**
   * Takes no bill id, unlike queryPayResult in CoachApi.
   */
  void queryPayResult(ResultCallback callback);

  void activateVip(ResultCallback callback, String name);

  void requestUserInfo(ResultCallback callback, String userId);

  void updateAvatar(ResultCallback callback, String avatarAddress);

  void getUserGold(ResultCallback callback, String userId);

  void checkPhoneState(ResultCallback callback, String phone);

  void checkInviteCode(ResultCallback callback, String invite_code);
}
