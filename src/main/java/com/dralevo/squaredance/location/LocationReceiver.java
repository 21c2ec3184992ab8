/*
 * Listener for Baidu location fixes. Each fix updates the cached coordinates and region names,
 * passes them to an optional callback, stores the city on the application singleton, and logs a
 * detailed report. The report adds a description chosen by the fix's type code.
 */
package com.dralevo.squaredance.location;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class LocationReceiver implements BDLocationListener {
    /**
     * The last fix's values, overwritten on each fix and read only inside onReceiveLocation.
     */
    private double latitude,longitude;
    private String province,city,district,cityCode;
	private LocationCallback callback;
	
	/**
	 * Replaces any earlier callback; passing null stops notification.
	 */
	public void setCallback(LocationCallback callback){
		this.callback=callback;
	}
	
    @Override
    public void onReceiveLocation(BDLocation location) {
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		province=location.getProvince();
		city=location.getCity();
		district=location.getDistrict();
		// Without a callback, the fix still updates the application city and is logged.
		if(callback!=null){
			callback.onLocationSelected(latitude, longitude, province, city, district);
		}
    	// Stores whatever getCity returns, including null, on every fix.
    	MyApplication.getInstance().location=location.getCity();
    	Logger.d("MyLocationListener", "latitude"+ latitude+"\nlongitude"+longitude);
        //Receive Location
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        sb.append(location.getRadius());
        sb.append("\nCountryCode : ");
        sb.append(location.getCountryCode());
        sb.append("\nCountry : ");
        sb.append(location.getCountry());
        sb.append("\ncitycode : ");
        sb.append(location.getCityCode());
        sb.append("\ncity : ");
        sb.append(location.getCity());
		// Reads the region fields again and also reads cityCode, which is set only here.
		province=location.getProvince();
		city=location.getCity();
		district=location.getDistrict();
		cityCode=location.getCityCode();
		Logger.d("MyLocationListener", "cityCode=>"+cityCode+"\nprovince=>"+province+"\ncity=>"+city+"\ndistrict"+district);
        sb.append("\nDistrict : ");
        sb.append(location.getDistrict());
        sb.append("\nStreet : ");
        sb.append(location.getStreet());
        sb.append("\naddr : ");
        sb.append(location.getAddrStr());
        sb.append("\nDescribe: ");
        sb.append(location.getLocationDescribe());
        sb.append("\nDirection(not all devices have value): ");
        sb.append(location.getDirection());
        sb.append("\nPoi: ");
        // POI names are listed here separated by semicolons, and again further down with their id
        // and rank.
        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            for (int i = 0; i < location.getPoiList().size(); i++) {
                Poi poi = (Poi) location.getPoiList().get(i);
                sb.append(poi.getName() + ";");
            }
        }
        // Only the type codes listed in this chain add a description; any other code adds none.
        if (location.getLocType() == 61) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());// 获取卫星数
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 获取海拔高度信息
            sb.append("\ndirection : ");
            sb.append(location.getDirection());// 获取方向信息
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());// 获取地址信息
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == 161) {// 网络定位结果
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());// 获取地址信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());// 获取运营商信息
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == 66) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == 167) {// 服务端定位失败
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == 63) {// 网络异常
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == 62) {// 无有效定位依据
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        // getPoiList may return null, so it is checked before the loop.
        List<Poi> list = location.getPoiList();// POI信息
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        // The whole report is written at info level under a fixed tag on every fix.
        Log.i("devuser=>BaiduLocationApi",sb.toString());
    }

}
