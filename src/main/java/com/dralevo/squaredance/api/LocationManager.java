/*
 * Drives the shared LocationHelper to deliver at most one result per request to a
 * LocationListener, with a countdown in seconds as the timeout. requestLocation either replays the
 * last fix when it is recent enough, or resets state, starts the client and posts message 100 one
 * second later. handleMessage counts down each second, restarts a stopped client, and reports
 * failure when the count reaches zero. onReceiveLocation reports success or failure. The
 * locationDone flag lets only the first of these outcomes reach the listener.
 */
package com.dralevo.squaredance.api;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;

/**
 * 定位逻辑管理类
 */

public class LocationManager implements Handler.Callback, BDLocationListener {

    private static LocationManager instance;
    private LocationHelper locationClient;
    /**
     * Handler(Callback) binds to the Looper of the thread that first calls getInstance, and
     * handleMessage runs on that thread.
     */
    private Handler handler;
    LocationListener listener;
    private double latitude;
    private double longitude;
    public String province;
    public String city;
    public String district;
    /**
     * Seconds left before timeout; it is decremented once per tick of message 100.
     */
    private int remainingSeconds;
    /**
     * Once true, further location callbacks and ticks deliver nothing until requestLocation clears
     * it.
     */
    private boolean locationDone;


    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        locationClient = MyApplication.getInstance().locationHelper;
        handler = new Handler(this);
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        province = location.getProvince();
        city = location.getCity();
        district = location.getDistrict();
        Logger.d("xxx", "定位回调了信息");
        Logger.d("xxx", "latitude:--" + latitude);
        Logger.d("xxx", "longitude:--" + longitude);
        Logger.d("xxx", "province:--" + province);
        Logger.d("xxx", "city:--" + city);
        Logger.d("xxx", "district:--" + district);

        // With no listener set, the fields are still updated and the client is stopped, but
        // locationDone stays false.
        if (listener != null && !locationDone) {
            locationDone = true;
            // A fix counts as failed when all three names are empty, or when all three are the
            // literal string "null". For example, a province of "null" with a real city counts as
            // success.
            if ((StringUtil.isEmpty(province) && StringUtil.isEmpty(city) && StringUtil.isEmpty(district)) || ("null".equals(province) && "null".equals(city) && "null".equals(district))) {
                Logger.d("xxx", "回调失败");
                listener.onLocationFailed();
            } else {
                Logger.d("xxx", "回调成功");
                // This timestamp is what requestLocation later compares against liveMinutes to
                // decide whether the stored fix can be replayed.
                CityInfoCache.getInstance().setInitLocationTime(System.currentTimeMillis());
                listener.onLocationSuccess(latitude, longitude, province, city, district);
            }
        }
        // Stopping after every callback means each request yields a single fix.
        stopLocation();
    }


    public void requestLocation(int liveMinutes, int timeout, LocationListener listener) {
        this.listener = listener;

        if(liveMinutes > 0){
            long savedTime = System.currentTimeMillis() - CityInfoCache.getInstance().getInitLocationTime();
            // Example: liveMinutes 5 gives 300,000 ms, and the last fix is replayed if it
            // succeeded 0 to 300,000 ms ago and both city and currentCity are non-empty. Because
            // resetLocation clears currentCity, replay also needs setCurrentCity to have been
            // called since the last fresh request. A liveMinutes of 0 or less always locates
            // again.
            if(savedTime < (liveMinutes * 60 * 1000) && savedTime > 0 && !StringUtil.isEmpty(city) && !StringUtil.isEmpty(currentCity)){
                if (listener != null) {
                    Logger.d("xxx", "取之前的定位");
                    listener.onLocationSuccess(latitude, longitude, province, city, district);
                    stopLocation();
                }
                return;
            }
        }

        Logger.d("xxx", "开始重新定位");

        // Clearing the old fix first means a new attempt that fails leaves nothing to replay.
        // Stopping removes the previous listener registration and any pending ticks before the
        // client restarts.
        resetLocation();
        stopLocation();

        remainingSeconds = timeout;
        locationDone = false;
        locationClient.registerListener(this);
        locationClient.setOption(locationClient.getDefaultOption());
        locationClient.start();
        Logger.d("xxx", "time:" + timeout);
        // Example: a timeout of 10 fails after the tenth tick, about 10 s in. A timeout of 1, or
        // of 0, fails on the first tick, about 1 s in.
        handler.sendEmptyMessageDelayed(100, 1000);
    }




    public void stopLocation() {
        locationClient.unregisterListener(this);
        locationClient.stop();
        handler.removeMessages(100);
    }

    private void resetLocation() {
        latitude = 0;
        longitude = 0;
        province = null;
        city = null;
        district = null;
        setCurrentCity(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (!locationDone) {
                    remainingSeconds = remainingSeconds - 1;
                    Logger.d("xxx", "time:" + remainingSeconds);
                    if (remainingSeconds > 0) {
                        boolean started = locationClient.getClient().isStarted();
                        if (!started) {
                            // Restarts the client if it has stopped on its own before a result or
                            // the timeout.
                            locationClient.start();
                        }
                        handler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        stopLocation();
                        if (listener != null) {
                            locationDone = true;
                            Logger.d("xxx", "回调失败");
                            listener.onLocationFailed();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    /**
     * Set through setCurrentCity and cleared by every fresh request. The replay path in
     * requestLocation requires it to be non-empty.
     */
    private String currentCity;


    public interface LocationListener {
        void onLocationSuccess(double latitude, double longitude, String province, String city, String district);

        void onLocationFailed();
    }
}
