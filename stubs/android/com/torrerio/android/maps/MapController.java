// Stand-in for the map SDK's map controller (the SDK is not served): sets the centre and zoom
// level its MapView keeps.
package com.torrerio.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(Point2D point) {
		mapView.moveTo(point);
	}

	public void setZoom(int level) {
		mapView.zoomTo(level);
	}
}
