// Stand-in for the map SDK's coordinate helpers (the SDK is not served): real spherical Mercator
// (sphere radius 6378137 m) between longitude/latitude in degrees and map metres.
package com.torrerio.android.maps;

public class Util {
	private static final double R = 6378137;

	public static Point2D lonLat2Mercator(double lon, double lat) {
		double x = Math.toRadians(lon) * R;
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R;
		return new Point2D(x, y);
	}

	public static Point2D Mercator2lonLat(double x, double y) {
		double lon = Math.toDegrees(x / R);
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
		return new Point2D(lon, lat);
	}
}
