// Stand-in for the map SDK's marker (the SDK is not served): a point with a title and a snippet;
// nothing is drawn.
package com.torrerio.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final Point2D point;
	private final String title;
	private final String snippet;

	public OverlayItem(Point2D point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public Point2D getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		// nothing is drawn
	}
}
