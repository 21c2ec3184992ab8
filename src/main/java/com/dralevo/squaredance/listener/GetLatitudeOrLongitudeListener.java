/*
 * Callback that receives a location as latitude and longitude doubles.
 */
package com.dralevo.squaredance.listener;

/**
 * 部分接口用到的经纬度
 */
public interface GetLatitudeOrLongitudeListener {
    public void onReceiveLocationInfo(double lat, double lon);
}
