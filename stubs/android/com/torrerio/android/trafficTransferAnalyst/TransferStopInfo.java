// Stand-in for the map SDK's transfer stop (the SDK is not served).
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferStopInfo {
	public String name;
	/** Map (Mercator) position; null unless asked for. */
	public Point2D position;
}
