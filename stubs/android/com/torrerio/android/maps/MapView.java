// Stand-in for the map SDK's map view (the SDK is not served), a renderer: it draws no map. It
// keeps its centre (getCenter), zoom level, layers (its child views) and overlays
// (getOverlays). A new centre is told to the event listeners as moveStart, move, moveEnd; a new
// zoom level as zoomStart, zoomEnd.
package com.torrerio.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<MapViewEventListener> listeners = new ArrayList<MapViewEventListener>();
	private Point2D center = new Point2D();
	private int zoomLevel;

	public interface MapViewEventListener {
		void longTouch(MapView mapView);

		void mapLoaded(MapView mapView);

		void move(MapView mapView);

		void moveEnd(MapView mapView);

		void moveStart(MapView mapView);

		void touch(MapView mapView);

		void zoomEnd(MapView mapView);

		void zoomStart(MapView mapView);
	}

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void addLayer(LayerView layerView) {
		addView(layerView);
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom controls are drawn
	}

	public void setCacheSize(int size) {
		// no tiles are fetched, so none are cached
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Point2D getCenter() {
		return center;
	}

	public void zoomIn() {
		zoomTo(zoomLevel + 1);
	}

	public void zoomOut() {
		zoomTo(zoomLevel - 1);
	}

	public void addMapViewEventListener(MapViewEventListener listener) {
		listeners.add(listener);
	}

	public void destroy() {
		// nothing to release: no tiles, no threads
	}

	void moveTo(Point2D point) {
		for (MapViewEventListener listener : new ArrayList<MapViewEventListener>(listeners)) {
			listener.moveStart(this);
		}
		center = point;
		for (MapViewEventListener listener : new ArrayList<MapViewEventListener>(listeners)) {
			listener.move(this);
			listener.moveEnd(this);
		}
	}

	void zoomTo(int level) {
		for (MapViewEventListener listener : new ArrayList<MapViewEventListener>(listeners)) {
			listener.zoomStart(this);
		}
		zoomLevel = level;
		for (MapViewEventListener listener : new ArrayList<MapViewEventListener>(listeners)) {
			listener.zoomEnd(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// the layers draw nothing, so they are given no room
	}
}
