// Stand-in for the map SDK's transfer path answer (the SDK is not served); parsed from the JSON
// answer by TransferPathService.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferPathResult {
	public TransferGuide transferGuide;
}
