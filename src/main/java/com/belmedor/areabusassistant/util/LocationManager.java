/*
 * Keeps one shared location tracker: getSingleton builds a client with GPS on, GCJ-02 coordinates
 * and a 15000 ms scan span, and startLocation, stopLocation and disposeLocation drive that client.
 * Each fix reaches the inner listener, which overwrites the static geoPointGCJ02, sends the
 * Constants.locationBroadcast intent and sets the static isLocation flag, so other components can
 * read the new point when notified. getDistance is a standalone helper that turns two
 * longitude/latitude pairs into a rounded great-circle distance.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrerio.android.maps.Point2D;

import java.math.BigDecimal;

public class LocationManager {

	private LocationClient mLocationClient;
	private MyBDLocationListener locationListener;
	private LocationClientOption option;
	// GCJ02 坐标系统下 坐标 ，百度定位返回的是这个坐标
	public static Point2D geoPointGCJ02 = new Point2D(122.98, 41.10);
	private static LocationManager manager;
	private boolean isStarted = false;
	public static boolean isLocation = false;
	private Context context;

	public LocationManager(Context context) {
		this.context = context;
		// 声明LocationClient类
		mLocationClient = new LocationClient(context);
		option = initDefLocationClientOption();
		locationListener = new MyBDLocationListener();
		mLocationClient.setLocOption(option);
		// 注册监听函数
		mLocationClient.registerLocationListener(locationListener);
	}

	/**
	 * Lazy creation with no locking. Once an instance exists, later calls return it and ignore the
	 * context passed in, until disposeLocation clears it.
	 */
	public static LocationManager getSingleton(Context context) {
		if (manager == null) {
			manager = new LocationManager(context);
		}
		return manager;
	}

	// 初始化定位参数
	public LocationClientOption initDefLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setProdName("SuperMapLoction");
		option.setScanSpan(15000);
		return option;
	}

	/**
	 * 停止定位服务
	 */
	public void stopLocation() {
		// 如果正在使用定位服务，那么停止定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			isStarted = false;
		}
	}

	/**
	 * 销毁定位服务
	 * 
	 */
	public void disposeLocation() {
		// 如果正在使用定位服务，那么停止定位并释放客户端；下次getSingleton重新创建
		if (mLocationClient != null && mLocationClient.isStarted()) {
			// Clearing both the client and the static instance makes startLocation on this old
			// object do nothing afterwards, so callers must fetch a fresh instance through
			// getSingleton. If the client is not running, nothing is released.
			mLocationClient.stop();
			isStarted = false;
			mLocationClient = null;
			manager = null;
		}
	}

	/**
	 * 开启定位服务
	 * 
	 */
	public void startLocation() {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			isStarted = true;
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, which leaves the previous point and the flag untouched and
			// sends no broadcast.
			if (location != null) {
				// 当前的位置信息
				geoPointGCJ02 = new Point2D(location.getLongitude(),
						location.getLatitude());
				System.out.println("定位位置:" + location.getLongitude() + "---"
						+ location.getLatitude());
				context.sendBroadcast(new Intent(Constants.locationBroadcast));
				// Nothing in this class sets the flag back to false, so it stays true after the
				// first fix.
				isLocation = true;
			}
		}

		public void onReceivePoi(BDLocation location) {
		}
	}

	// 根据经纬度计算两点之间的距离
	public static double getDistance(double long1, double lat1, double long2,
			double lat2) {
		// Haversine formula on a sphere of radius R, with arguments in degrees and longitude
		// first. For example, (0,0) to (1,0) gives b≈0.0174533 and
		// d=2·6378137·asin(sin(0.0087266))≈111319.4908, in the units of R.
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
						* Math.cos(lat2) * sb2 * sb2));
		BigDecimal b1 = new BigDecimal(d);
		// Rounds half up to two decimals, so 111319.4908 becomes 111319.49.
		return b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
