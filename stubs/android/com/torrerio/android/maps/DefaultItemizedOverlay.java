// Stand-in for the map SDK's list-backed marker overlay (the SDK is not served), a renderer: its
// markers are added and cleared here and read back through ItemizedOverlay; it draws nothing.
package com.torrerio.android.maps;

import android.graphics.drawable.Drawable;

public class DefaultItemizedOverlay extends ItemizedOverlay {
	public DefaultItemizedOverlay(Drawable defaultMarker) {
		// nothing is drawn
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}
}
