// Stand-in for the map SDK's single-point overlay (the SDK is not served), a renderer: it keeps
// its point (getData) and draws nothing.
package com.torrerio.android.maps;

import android.graphics.Bitmap;

public class PointOverlay extends Overlay {
	private Point2D data;

	public void setData(Point2D data) {
		this.data = data;
	}

	public Point2D getData() {
		return data;
	}

	public void setBitmap(Bitmap bitmap) {
		// nothing is drawn
	}
}
