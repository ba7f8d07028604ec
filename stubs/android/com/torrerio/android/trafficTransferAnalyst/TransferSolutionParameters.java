// Stand-in for the map SDK's transfer solution query (the SDK is not served); sent as JSON by
// TransferSolutionService.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferSolutionParameters {
	/** Start and end, in map (Mercator) coordinates. */
	public Point2D[] points;
	public TransferTactic transferTactic;
}
