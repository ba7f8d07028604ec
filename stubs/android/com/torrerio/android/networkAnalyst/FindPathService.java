// Stand-in for the map SDK's network path service (the SDK is not served): finds the path through
// the given nodes on the road network at the URL it is given, by real HTTP and JSON (see
// commons.ServiceEventListener for threading and failures).
//
// Request: POST <url>/path.json, body (coordinates are spherical Mercator metres, Util.lonLat2Mercator
// of GCJ-02 positions):
//   {"nodes": [{"x": 13690000.5, "y": 5020000.1}, {"x": ..., "y": ...}],
//    "parameter": {"weightFieldName": "Length",
//                  "resultSetting": {"returnEdgeFeatures": false, "returnEdgeGeometry": false,
//                                    "returnRoutes": true}}}
// Answer (200, JSON): one path through the nodes in their order, its route points in travel order;
// an empty pathList when no path joins them:
//   {"pathList": [{"route": {"points": [{"x": 13690000.5, "y": 5020000.1}, ...]}}]}
package com.torrerio.android.networkAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.ServiceEventListener;

public class FindPathService {
	private final String url;

	public FindPathService(String url) {
		this.url = url;
	}

	public void process(FindPathParameters parameters, FindPathEventListener listener) {
		ServiceEventListener.process(url + "/path.json", parameters, FindPathResult.class, listener);
	}

	public static abstract class FindPathEventListener extends ServiceEventListener {
		/** sourceObject is the FindPathResult on success. */
		public abstract void onFindPathStatusChanged(Object sourceObject, EventStatus status);

		@Override
		protected void statusChanged(Object sourceObject, EventStatus status) {
			onFindPathStatusChanged(sourceObject, status);
		}
	}
}
