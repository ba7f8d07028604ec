// Stand-in for the map SDK's transfer solution answer (the SDK is not served); parsed from the JSON
// answer by TransferSolutionService.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferSolutionResult {
	public TransferSolution[] solutionItems;
	/** True when the two places are near enough to walk. */
	public boolean suggestWalking;
}
