/*
 * Converts coordinates between WGS-84 and GCJ-02. wgs2gcj applies the forward offset, gcj2wgs
 * inverts it by calling wgs2gcj repeatedly, and transformaspoint2 feeds the forward result into
 * the map library's Mercator projection.
 */
package com.belmedor.areabusassistant.util;

import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * WGS-84 与 GCJ-02 坐标互转（公开的偏移公式，克拉索夫斯基椭球；中国境外不偏移）。
 */
public class WGSTOGCJ02 {

	/**
	 * A and EE are the ellipsoid's semi-major axis and squared eccentricity; wgs2gcj uses them to
	 * turn its offsets into degrees.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * GCJ-02 转 WGS-84：反复修正，直到正向偏移回到给定坐标。返回键 "lon"、"lat"。
	 */
	public static Map<String, Double> gcj2wgs(double lon, double lat) {
		// Starts with the GCJ input as the WGS guess, and each pass moves the guess by how far its
		// forward image misses the target. The loop stops when both corrections fall below 1e-10
		// or after 10 passes. Outside the rectangle the first correction is zero, so the input
		// comes back unchanged.
		double wgsLon = lon;
		double wgsLat = lat;
		for (int i = 0; i < 10; i++) {
			double[] gcj = wgs2gcj(wgsLon, wgsLat);
			double dLon = lon - gcj[0];
			double dLat = lat - gcj[1];
			wgsLon += dLon;
			wgsLat += dLat;
			if (Math.abs(dLon) < 1e-10 && Math.abs(dLat) < 1e-10) {
				break;
			}
		}
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("lon", wgsLon);
		map.put("lat", wgsLat);
		return map;
	}

	/**
	 * WGS-84 经纬度转为 GCJ-02 后的墨卡托地图坐标。
	 */
	public static Point2D transformaspoint2(double lng, double lat) {
		double[] gcj = wgs2gcj(lng, lat);
		return Util.lonLat2Mercator(gcj[0], gcj[1]);
	}

	// WGS-84 转 GCJ-02
	public static double[] wgs2gcj(double lon, double lat) {
		// Outside this longitude and latitude rectangle no offset is applied, so the point is
		// returned as given.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lon, lat };
		}
		// The terms are evaluated relative to 105°E, 35°N. The dLat sum uses the sines of y, and
		// the dLon sum uses the sines of x.
		double x = lon - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		// magic is 1 − e²·sin²φ. The latitude offset is divided by the meridian radius
		// A(1−e²)/magic^1.5, and the longitude offset by the parallel radius A·cosφ/√magic, then
		// multiplied by 180/π to give degrees.
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}
}
