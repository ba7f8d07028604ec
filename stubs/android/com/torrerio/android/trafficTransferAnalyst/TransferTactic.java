// Stand-in for the map SDK's transfer preference (the SDK is not served); sent by name in JSON.
package com.torrerio.android.trafficTransferAnalyst;

public enum TransferTactic {
	LESS_TIME,
	LESS_TRANSFER,
	LESS_WALK,
	MIN_DISTANCE
}
