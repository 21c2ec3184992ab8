/*
 * Wraps another OnRequestCallBack and passes every failure and success through to it after a null
 * check. Before passing on a success whose order is 22, it copies the first user in a
 * UserInfoListEntity into the stored user info and records the update time.
 */
package com.dralevo.squaredance.engine;

import android.text.TextUtils;

import com.dralevo.squaredance.data.RunningInfo;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;

import org.json.JSONException;

public class EngineCallBack implements OnRequestCallBack{

	private OnRequestCallBack callBack;

	
	public EngineCallBack(OnRequestCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int order, String what) {
		if(callBack != null){
			callBack.onFailure(order, what);
		}
	}

	@Override
	public void onSuccess(int order,String json, Object what) {

		// Only request 22 updates the cache. The whole block is guarded, so a different entity
		// type or an empty user list stops the remaining field copies silently, but the success is
		// still forwarded below.
		if(order == 22){
			RunningInfo.getInstance().setMyInfoUpdateTime(System.currentTimeMillis());
			SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
			try {
				UserInfoListEntity entity = (UserInfoListEntity) what;
				UserInfoListEntity.UserInfo user = entity.res_data.user_ids.get(0);
				userInfo.setNickName(user.nick_name);
				userInfo.setMobile(user.phone_number);
				userInfo.setUser_type(user.user_type);
				userInfo.setAvatar_address(user.avatar_address);
				userInfo.setBirthday(user.birthday);
				userInfo.setGender(user.gender);
				userInfo.setName(user.name);

				// Each numeric field is parsed in its own try, so a non-numeric value skips only
				// that field. dv_rank sits in the rank block and is set only when rank parses.
				try {
					userInfo.setRank(Integer.parseInt(user.rank));
					userInfo.setDv_rank(user.dv_rank);
				}catch (Exception e){
				}
				try {
					userInfo.setGroup_count(Integer.parseInt(user.group_count));
				}catch (Exception e){
				}
				try {
					userInfo.setMember_count(Integer.parseInt(user.member_count));
				}catch (Exception e){
				}
				try {
					userInfo.setCol_count(Integer.parseInt(user.col_count));
				}catch (Exception e){
				}
				try {
					userInfo.setGold_num(Integer.parseInt(user.gold_num));
				}catch (Exception e){
				}

				userInfo.setCity_name(user.city_name);
				userInfo.setProvince_name(user.province_name);
				userInfo.setDistrict_name(user.district_name);

				// An empty IM id or password from the server leaves the stored value unchanged.
				if(!TextUtils.isEmpty(user.m_user_id)){
					userInfo.setMUserId(user.m_user_id);
				}

				if(!TextUtils.isEmpty(user.m_pwd)){
					userInfo.setMPwd(user.m_pwd);
				}

			}catch (Exception e){
			}
		}

		if(callBack != null){
			// An exception from the wrapped callback is printed, not rethrown.
			try {
				callBack.onSuccess(order,json, what);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
