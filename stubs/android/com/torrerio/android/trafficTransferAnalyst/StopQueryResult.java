// Stand-in for the map SDK's stop query answer (the SDK is not served); parsed from the JSON answer
// by StopQueryService.
package com.torrerio.android.trafficTransferAnalyst;

public class StopQueryResult {
	public TransferStopInfo[] transferStopInfos;
}
