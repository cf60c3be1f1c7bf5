/*
 * Gets one location fix from the AMap client and reports longitude, latitude, city and an error
 * code. Each getLocation call builds a fresh client and registers a listener that arms a 20-second
 * timeout on the main looper. It then starts a single-shot request. Whichever comes first, the
 * location callback or the timeout, reports the result and then stops and destroys the client.
 * Listener fields are never cleared, so a reader used first with one listener type and then with
 * the other calls both.
 */
package com.garnefen.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationReader {
	public static final int ERROR_NOERROR = 0;
	public static final int ERROR_UNKNOW = 1;
	public static final int ERROR_TIMEOUT = 2;
	
	/**
	 * 位置读取回调
	 */
	public interface OnLocationListener{
		void onComplete(double lon, double lat, int errorCode);
	}
	
	/**
	 * 城市位置读取回调
	 */
	public interface OnLocationListenerVerCity{
		void onComplete(double lon, double lat, String city, int errorCode);
	}
	
	private AMapLocationClient locationClient = null;
	
	private  void initLocation(Context context){
		locationClient = new AMapLocationClient(context);
		//设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(new MyLocationListener(20000) {
			
			@Override
			public void onComplete(double lon, double lat, String city, int errorCode) {
				// Either or both listeners may be set, and both receive the same values.
				if (mOnLocationListener!=null) {
					mOnLocationListener.onComplete(lon, lat, errorCode);
				}
				
				if (mOnLocationVerCityListener!=null) {
					mOnLocationVerCityListener.onComplete(lon, lat, city, errorCode);
				}
			}
		});
	}
	
	private abstract class MyLocationListener implements AMapLocationListener{
		private Handler mHandler = new Handler(Looper.getMainLooper());
		
		private Runnable mTimeOutRunnable = new Runnable() {
			
			@Override
			public void run() {
				// On timeout, the report is 0, 0, an empty city and ERROR_TIMEOUT.
				onComplete(0, 0, "", ERROR_TIMEOUT);
				stopLocation();
				destroyLocation();
			}
		};
		
		public MyLocationListener(int timeOut){
			// timeOut is in milliseconds, so 20000 is 20 seconds.
			mHandler.postDelayed(mTimeOutRunnable, timeOut);
		}
		
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				int errorCode = ERROR_NOERROR;
				double longitude = 0;
				double latitude = 0;
				String city = loc.getCity();
				
				// A nonzero AMap error code is passed through unchanged, so callers can see values
				// other than the three constants. In that case the coordinates stay 0, but the
				// city is still read.
				if (loc.getErrorCode() == 0) {
					//可在其中解析amapLocation获取相应内容。
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
				}else {
					//定位失败,可通过ErrorCode信息来确定失败的原因
					errorCode = loc.getErrorCode();
				}
				onComplete(longitude, latitude, city, errorCode);
			}else{
				//定位失败,loc为空
				onComplete(0, 0, "", ERROR_UNKNOW);
			}
			// Removing the timeout callback after the report means it cannot fire a second report.
			stopLocation();
			destroyLocation();
			mHandler.removeCallbacks(mTimeOutRunnable);
		}
		
		public abstract void onComplete(double lon, double lat, String city, int errorCode);
	}
	
	/**
	 * 默认的定位参数
	 */
	private  AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
		// A single-shot request, so one location callback is expected per start.
		mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
		// This setter is static, so it sets the protocol for all options rather than just mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
		mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
		mOption.setWifiScan(false); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
		return mOption;
	}
	
	/**
	 * 开始定位
	 */
	private void startLocation(){
		// 设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 启动定位
		locationClient.startLocation();
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		// 停止定位
		if (null != locationClient) {
			locationClient.stopLocation();
		}
	}
	
	/**
	 * 销毁定位
	 */
	private void destroyLocation(){
		// Clearing the field makes repeated stop and destroy calls do nothing.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}
	
	private OnLocationListener mOnLocationListener;
	private OnLocationListenerVerCity mOnLocationVerCityListener;
	
	/**
	 * 获取经纬度
	 */
	public void getLocation(Context context, OnLocationListener l){
		initLocation(context);
		// The listener is set before startLocation, so the first callback finds it.
		mOnLocationListener = l;
		startLocation();
	}
	
	/**
	 * 获取经纬度及城市
	 */
	public void getLocation(Context context, OnLocationListenerVerCity l){
		initLocation(context);
		mOnLocationVerCityListener = l;
		startLocation();
	}
	
}
