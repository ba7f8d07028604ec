// Stand-in for the map SDK's tile layer (the SDK is not served), a renderer: it takes the map
// service URL and scales and fetches and draws nothing. MapView.addLayer makes it a child view of
// the map.
package com.torrerio.android.maps;

import android.content.Context;
import android.view.View;

public class LayerView extends View {
	public LayerView(Context context) {
		super(context);
	}

	public void setURL(String url) {
		// no tiles are fetched
	}

	public void setScales(double[] scales) {
		// no tiles are drawn
	}
}
