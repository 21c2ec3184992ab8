/*
 * Defines the common request fields: device, app, network and an identity. The values are captured
 * when the object is created, and setSign hashes a payload against them. timestamp and request_id
 * are fixed per instance, so the sign must be computed on the same object that is sent.
 */
package com.dralevo.squaredance.params;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.UUID;

/**
 * 网络请求基类
 */
public class BasePrams {
	private String os = DeviceUtils.getDeviceModel();
	private String os_platform = "android";
	private int app_version_code = MyApplication.getInstance().getVersionCode();
	/**
	 * Tablets send "2" and other devices send "1".
	 */
	private String device_type = DeviceUtils.isTablet(MyApplication.getInstance()) ? "2" : "1";
	private String type = MyApplication.getInstance().getResources().getString(R.string.http_type);
	private String carrieroperator = DeviceUtils.getSimOperatorName();
	private String network = DeviceUtils.getNetworkTypeName();
	private long timestamp = System.currentTimeMillis();
	private String request_id = UUID.randomUUID().toString();
	private String uuid = DeviceUtils.md5(DeviceUtils.getDeviceId(MyApplication.getInstance())).toUpperCase();
	private String app_version_name = MyApplication.getInstance().getVersionName();
	private String app_code = MyApplication.getInstance().getChannel();
	private String sign;

	public void setSign(String content) {
		setSign(content, false);
	}

	/**
	 * Turns every escaped "\/" into "/" before hashing, so that {"u":"a\/b"} is signed as
	 * {"u":"a/b"}. The stored token is appended only when hastoken is true and a token exists.
	 * Otherwise the hash covers only the content, timestamp, request_id and the fixed literal.
	 */
	public void setSign(String content, boolean hastoken) {
		String token = UserPrefs.getInstance().getToken();
		if (hastoken && token != null) {
			content = content.replace("\\/", "/");
			sign = DeviceUtils.md5(content + timestamp + request_id + "gcw" + token);
		} else {
			sign = DeviceUtils.md5(content.replace("\\/", "/") + timestamp + request_id + "gcw");
		}
	}

}
