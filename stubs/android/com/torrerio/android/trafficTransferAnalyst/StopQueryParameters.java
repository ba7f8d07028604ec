// Stand-in for the map SDK's stop query (the SDK is not served); sent as JSON by StopQueryService.
package com.torrerio.android.trafficTransferAnalyst;

public class StopQueryParameters {
	public String keyWord;
	public boolean returnPosition;
}
