// Stand-in for the map SDK's transfer stop query (the SDK is not served): asks the transfer network
// at the URL it is given for the stops whose name holds a keyword, by real HTTP and JSON (see
// commons.ServiceEventListener for threading and failures).
//
// Request: POST <url>/stops.json, body:
//   {"keyWord": "Bridge", "returnPosition": true}
// Answer (200, JSON): the matching stops, none: "transferStopInfos": []; position (spherical
// Mercator metres) only when returnPosition was true:
//   {"transferStopInfos": [{"name": "East Bridge", "position": {"x": 13690000.5, "y": 5020000.1}}]}
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.ServiceEventListener;

public class StopQueryService {
	private final String url;

	public StopQueryService(String url) {
		this.url = url;
	}

	public void process(StopQueryParameters parameters, StopQueryEventListener listener) {
		ServiceEventListener.process(url + "/stops.json", parameters, StopQueryResult.class, listener);
	}

	public static abstract class StopQueryEventListener extends ServiceEventListener {
		/** sourceObject is the StopQueryResult on success. */
		public abstract void onStopQueryStatusChanged(Object sourceObject, EventStatus status);

		@Override
		protected void statusChanged(Object sourceObject, EventStatus status) {
			onStopQueryStatusChanged(sourceObject, status);
		}
	}
}
