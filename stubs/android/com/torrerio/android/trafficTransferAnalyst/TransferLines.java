// Stand-in for the map SDK's set of lines that can ride one leg (the SDK is not served).
package com.torrerio.android.trafficTransferAnalyst;

public class TransferLines {
	public TransferLine[] lineItems;
}
