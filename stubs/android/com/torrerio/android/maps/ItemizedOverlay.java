// Stand-in for the map SDK's marker overlay (the SDK is not served), a renderer: it keeps its
// markers (size, getItem) and draws nothing, so no marker is tapped.
package com.torrerio.android.maps;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {
	final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public interface OnClickListener {
		void onClicked(ItemizedOverlay target, OverlayItem item);
	}

	public void setOnClickListener(OnClickListener listener) {
		// nothing is drawn, so nothing is tapped
	}

	public int size() {
		return items.size();
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}
}
