// Stand-in for one walk or ride of the map SDK's transfer guide (the SDK is not served); see
// TransferPathService for the meaning of each field.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;
import com.torrerio.services.components.commontypes.Route;

public class TransferGuideItem {
	public boolean isWalking;
	public String lineName;
	/** Metres. */
	public double distance;
	public int passStopCount;
	public String startStopName;
	public String endStopName;
	public int startIndex;
	public int endIndex;
	public Point2D startPosition;
	public Point2D endPosition;
	public Route route;
}
