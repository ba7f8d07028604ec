// Stand-in for the map SDK's data service (the SDK is not served): asks the data service at the URL
// it is given for the features of data sets that pass an attribute filter, by real HTTP and JSON
// (see commons.ServiceEventListener for threading and failures).
//
// Request: POST <url>/featureResults.json, body: the data sets ("<data source>:<data set>"), the
// filter as the caller gives it (the app's place search gives the words a person typed; a server
// takes the features whose name holds them), and the fields to return, in order:
//   {"datasetNames": ["Places:Town"], "attributeFilter": "Bridge",
//    "fields": ["NAME", "ADDRESS", "X", "Y"]}
// Answer (200, JSON): the matching features, each with the asked fields' names and their values as
// strings in the same order (X, Y: spherical Mercator metres of the GCJ-02 position; ADDRESS may be
// ""); nothing matches: "features" null or left out:
//   {"features": [{"fieldNames": ["NAME", "ADDRESS", "X", "Y"],
//                  "fieldValues": ["East Bridge", "1 Harbour Road", "13690000.5", "5020000.1"]}]}
package com.torrerio.android.data;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.ServiceEventListener;

public class GetFeaturesBySQLService {
	private final String url;

	public GetFeaturesBySQLService(String url) {
		this.url = url;
	}

	public void process(GetFeaturesBySQLParameters parameters, GetFeaturesEventListener listener) {
		ServiceEventListener.process(url + "/featureResults.json", parameters, GetFeaturesResult.class,
				listener);
	}

	public static abstract class GetFeaturesEventListener extends ServiceEventListener {
		/** sourceObject is the GetFeaturesResult on success. */
		public abstract void onGetFeaturesStatusChanged(Object sourceObject, EventStatus status);

		@Override
		protected void statusChanged(Object sourceObject, EventStatus status) {
			onGetFeaturesStatusChanged(sourceObject, status);
		}
	}
}
