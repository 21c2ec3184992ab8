/*
 * Collects device details from DeviceUtils and the application into public string fields for a
 * device registration request.
 */
package com.dralevo.squaredance.params;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.DeviceUtils;

/**
 * 注册设备参数
 */
public class RegisterDeviceParams {

	public String os_platform;

	public String device_id;

	public String device_name;

	public String device_model;

	public String screed_width;

	public String screen_height;

	public String imei;

	public String iesi;

	public String phoneNumber;

	public String mac;

	public String uuid;

	public String os_type;

	public String os_version;

	public String os_sdk_version;

	public String jail_broken;

	public String channel_id;

	public RegisterDeviceParams() {
		MyApplication app = MyApplication.getInstance();
		// Arguments map to init positionally across 16 parameters. os_platform gets the
		// device_name string resource, and device_name and device_model both get the device model.
		// imei and iesi both get the device id, os_type and os_version both get the OS version,
		// and jail_broken is null.
		init(app.getResources().getString(R.string.device_name), DeviceUtils.getDeviceId(app), DeviceUtils.getDeviceModel(), DeviceUtils.getDeviceModel(), DeviceUtils.getScreenWidth(app), DeviceUtils.getScreenHeight(app), DeviceUtils.getDeviceId(app), DeviceUtils.getDeviceId(app), DeviceUtils.getPhoneNumber(app), DeviceUtils.getMacAddress(MyApplication.getInstance()), DeviceUtils.md5(DeviceUtils.getDeviceId(MyApplication.getInstance())).toUpperCase(), DeviceUtils.getOsVersion(), DeviceUtils.getOsVersion(), String.valueOf(DeviceUtils.getSdkVersion()), null, MyApplication.getInstance().getChannel());
	}

	/**
	 * The screen sizes arrive as doubles, so a width of 1080 is stored as "1080.0".
	 */
	private void init(String os_platform, String device_id, String device_name, String device_model, double screen_width, double screen_height, String imei, String iesi, String phoneNumber, String mac, String uuid, String os_type, String os_version, String os_sdk_version, String jail_broken, String channel_id) {
		this.os_platform = os_platform;
		this.device_id = device_id;
		this.device_name = device_name;
		this.device_model = device_model;
		this.screed_width = String.valueOf(screen_width);
		// Field names such as screed_width are the keys, so renaming a field changes the request.
		this.screen_height = String.valueOf(screen_height);
		this.imei = imei;
		this.iesi = iesi;
		this.phoneNumber = phoneNumber;
		this.mac = mac;
		this.uuid = uuid;
		this.os_type = os_type;
		this.os_version = os_version;
		this.os_sdk_version = os_sdk_version;
		this.jail_broken = jail_broken;
		this.channel_id = channel_id;
	}
}
