// Stand-in for the map SDK's transfer path query (the SDK is not served); sent as JSON by
// TransferPathService.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferPathParameters {
	/** Start and end, in map (Mercator) coordinates. */
	public Point2D[] points;
	/** The solution's lines in riding order. */
	public TransferLine[] transferLines;
}
