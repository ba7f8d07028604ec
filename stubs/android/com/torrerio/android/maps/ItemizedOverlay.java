// Stand-in for the map SDK's marker overlay (the SDK is not served), a renderer: it keeps its
// markers (size, getItem) and draws nothing. onTap(index) stands for a tap on marker `index` and
// calls the click listener with it.
package com.torrerio.android.maps;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {
	final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private OnClickListener onClickListener;

	public interface OnClickListener {
		void onClicked(ItemizedOverlay target, OverlayItem item);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.onClickListener = listener;
	}

	public int size() {
		return items.size();
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public void onTap(int index) {
		if (onClickListener != null) {
			onClickListener.onClicked(this, items.get(index));
		}
	}
}
