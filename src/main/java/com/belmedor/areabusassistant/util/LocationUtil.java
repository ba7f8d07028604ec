/*
 * Keeps one shared Baidu location client that delivers periodic fixes to a listener, which stores
 * the latest longitude and latitude in a public static point and sends an app-wide broadcast after
 * each fix. startLocation creates the client, option and listener once, and keeps the given
 * Context for those broadcasts. stopLocation pauses updates, and disposeLocation also drops the
 * client.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrerio.android.maps.Point2D;

public class LocationUtil {

	/**
	 * Receives fixes from the client; a null location is skipped, so the last stored point stays.
	 */
	static class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// x holds longitude and y latitude, in the gcj02 coordinate type set on the
				// option.
				geoPointGCJ02 = new Point2D(location.getLongitude(),
						location.getLatitude());
				WGSTOGCJ02.gcj2wgs(location.getLongitude(), location.getLatitude());
				// Relies on the Context saved by startLocation, which also starts the client, so
				// it is set before any fix arrives.
				context.sendBroadcast(new Intent(Constants.locationBroadcast));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	private static MyBDLocationListener locationListener = null;

	private static LocationClientOption option = null;

	private static Context context = null;

	/**
	 * Fallback coordinate that is read until the first fix replaces it.
	 */
	public static Point2D geoPointGCJ02 = new Point2D(113.6548802282204,
			34.7646717478449);

	private static LocationClient mLocationClient = null;

	private static boolean isStarted = false;

	public static LocationClient getLocationClient() {
		return mLocationClient;
	}

	public static LocationClientOption initDefLocationClientOption() {
		LocationClientOption clientOption = new LocationClientOption();
		clientOption.setOpenGps(true);
		// 设置定位坐标类型
		clientOption.setCoorType("gcj02");
		clientOption.setProdName("SuperMapLoction");
		// Asks for a new fix every 15000 ms, so there is about one broadcast every 15 seconds
		// while running.
		clientOption.setScanSpan(15000);

		return clientOption;
	}

	public static void stopLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			isStarted = false;
		}
	}

	public static void disposeLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			isStarted = false;
			// Clearing the reference makes the next startLocation build a fresh LocationClient.
			mLocationClient = null;
		}
	}

	public static void startLocation(Context context) {
		LocationUtil.context = context;
		if (mLocationClient == null)
			mLocationClient = new LocationClient(context); // 实例化LocationClient类
		if (option == null)
			option = initDefLocationClientOption();
		if (locationListener == null)
			locationListener = new MyBDLocationListener();
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locationListener);
		// A repeat call while the client runs only refreshes the context, option and listener
		// registration.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			isStarted = true;
		}

	}
	
	
	public static boolean isStarted(){
		return isStarted;
	}

}
