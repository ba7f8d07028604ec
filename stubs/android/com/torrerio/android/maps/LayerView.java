// Stand-in for the map SDK's tile layer (the SDK is not served), a renderer: it keeps the map
// service URL and scales it is given and fetches and draws nothing. MapView.addLayer makes it a
// child view of the map.
package com.torrerio.android.maps;

import android.content.Context;
import android.view.View;

public class LayerView extends View {
	private String url;
	private double[] scales;

	public LayerView(Context context) {
		super(context);
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setScales(double[] scales) {
		this.scales = scales;
	}
}
