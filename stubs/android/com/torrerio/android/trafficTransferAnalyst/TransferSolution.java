// Stand-in for one transfer solution of the map SDK (the SDK is not served); see
// TransferSolutionService for what linesItems holds.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferSolution {
	public TransferLines[] linesItems;
	public int transferCount;
}
