/*
 * Wraps one Baidu LocationClient. The constructor creates it with a cached default option, callers
 * register listeners, and then start and stop it. start and stop check isStarted, so a repeated
 * call does nothing. setOption stops a running client before applying the new option, so start has
 * to be called again afterwards.
 */
package com.dralevo.squaredance.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	/**
	 * Lock per instance: it orders creation, start and stop only on the same helper, not across
	 * helpers.
	 */
	private Object lock = new Object();
	private LocationClient client = null;
	private LocationClientOption option;
	private LocationClientOption defaultOption;

	
	public LocationHelper(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				// The client begins with the default option until setOption replaces it.
				client.setLocOption(getDefaultOption());
			}
		}
	}
	
	/**
	 * Returns true only when a non-null listener was passed on to the client; null is ignored.
	 */
	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess=false;
		if (listener != null) {
			client.registerLocationListener(listener);
			isSuccess=true;
		}
		return isSuccess;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}
	/**
	 * A null option changes nothing. Otherwise a running client is stopped, so updates resume only
	 * after start.
	 */
	public boolean setOption(LocationClientOption option) {
	    if (option != null) {
	        if (client.isStarted()) {
	            client.stop();
	        }
	        this.option = option;
	        client.setLocOption(option);
	    }
	    return false;
	}
	
	/**
	 * Built on the first call and then reused, so any change a caller makes to the returned object
	 * carries over to later callers.
	 */
	public LocationClientOption getDefaultOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			defaultOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
			defaultOption.setScanSpan(2000); // 设置发起定位请求的间隔时间为2000ms
			defaultOption.setIsNeedAddress(true); // 返回的定位结果包含地址信息
			defaultOption.setIsNeedLocationDescribe(true); // 返回的定位结果包含位置语义化信息
			defaultOption.setNeedDeviceDirect(false); // 设置返回结果不包含手机的方向
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果
			defaultOption.setIsNeedLocationPoiList(true); // 设置是否需要POI结果
			defaultOption.SetIgnoreCacheException(false);
		}
		return defaultOption;
	}

	public LocationClient getClient() {
		return client;
	}

	/**
	 * Does nothing if the client is already running.
	 */
	public void start() {
		synchronized (lock) {
			if (null != client&&!client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (null != client && client.isStarted()) {
				client.stop();
			}
		}
	}
}
