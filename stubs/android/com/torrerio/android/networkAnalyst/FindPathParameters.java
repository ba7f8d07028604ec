// Stand-in for the map SDK's path query parameters (the SDK is not served); sent as JSON by
// FindPathService.
package com.torrerio.android.networkAnalyst;

import com.torrerio.android.maps.Point2D;

public class FindPathParameters {
	/** Points the path passes through, in order. */
	public Point2D[] nodes;
	public TransportationAnalystParameter parameter;
}
