// Stand-in for the map SDK's choice of what a network analysis returns (the SDK is not served);
// sent as JSON by FindPathService.
package com.torrerio.android.networkAnalyst;

public class TransportationAnalystResultSetting {
	public boolean returnEdgeFeatures;
	public boolean returnEdgeGeometry;
	public boolean returnRoutes;
}
