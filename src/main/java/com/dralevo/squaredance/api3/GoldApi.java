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

  /**
   * Nothing here returns a value; results and failures come back through the callback.
   */
  void getWalletInfo(ResultCallback<MapEntity> callback);

  /**
   * page and id are ints but size is a String, so callers format the size themselves.
   */
  void getDiamondDetails(ResultCallback<DiamondDetailEntity> callback, int page, String size, int id);

  void exchangeGold(ResultCallback<BaseEntity> callback, String token);

  /**
   * The amount is a String, so no parsing or rounding happens at this layer; type is an int.
   */
  void createRecharge(ResultCallback<RechargeEntity> callback, String amount, int type);

  /**
   * userId is an int here, while the other methods in this interface take user ids as strings.
   */
  void submitPayment(ResultCallback callback, String billId, int userId, String amount, String token);

  void checkOrder(ResultCallback<MapEntity> callback, String orderNo, String status);

  void applyWithdrawal(ResultCallback<MapEntity> callback, String userId, String toUserId, String amount);

  /**
   * page and size are Strings here, unlike the int page in getDiamondDetails and getReceivedGifts.
   */
  void getGoldDetails(ResultCallback<GoldDetailEntity> callback, String page, String size, String date);

  /**
   * Count and price are strings, so the caller builds the price text exactly as it should be sent.
   */
  void submitGiftOrder(ResultCallback<MapEntity> callback, String userId, String goodsId, String count, String price, String token);

  /**
   * Eight string values follow the callback, and any implementation takes them by position.
   */
  void submitRewardOrder(ResultCallback<MapEntity> callback, String billId, String userId, String goldAmount, String token, String status, String tradeNo, String msg, String orderId);

  /**
   * Ten string values follow the callback, and their order fixes how each one is read.
   */
  void bindBankAccount(ResultCallback<MapEntity> callback, String userId, String isSquarer, String sign, String ownerType, String cardNo, String bankCode, String bankName, String phone, String provinceCode, String cityCode);

  /**
   * Takes a whole list of phone numbers in one call.
   */
  void queryPhoneContacts(ResultCallback<PhoneInfoEntity> callback, List<String> phones);

  void getFollowList(ResultCallback<UserInfoListEntity> callback);

  void getReceivedGifts(ResultCallback<ReceiveGiftEntity> callback, int page, String size, int id);

  void cancelOrder(ResultCallback<MapEntity> callback, String orderId);

  /**
   * The amount comes before the target id, the reverse of the order in sendGift.
   */
  void transferGold(ResultCallback<MapEntity> callback, String amount, String targetId);

  void sendGift(ResultCallback<MapEntity> callback, String senderId, String goodsId, String count);

  void refreshBalance(ResultCallback<MapEntity> callback);

  void unlockContent(ResultCallback<MapEntity> callback, String orderId);

  void confirmReceipt(ResultCallback<MapEntity> callback, String orderId, String billId);

  void reportGiftUsage(ResultCallback<MapEntity> callback, String userId, String giftId, String count);

  void getPayConfig(ResultCallback<PayConfigEntity> callback);

  void deleteRecord(ResultCallback<MapEntity> callback, String relationId);

  void rateOrder(ResultCallback<MapEntity> callback, String orderId, String billId);

  void getVipStatus(ResultCallback<MapEntity> callback);

  void activateVip(ResultCallback<MapEntity> callback, String userId);

  void getFansList(ResultCallback<UserInfoListEntity> callback, String userId);

  void followUser(ResultCallback<BaseEntity> callback, String relationId);

  void getMyGold(ResultCallback<MyGoldEntity> callback, String userId);

  void getGoldRank(ResultCallback<MapEntity> callback, String userId);

  void blockUser(ResultCallback<BaseEntity> callback, String relationId);
}
