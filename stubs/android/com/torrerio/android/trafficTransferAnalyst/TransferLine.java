// Stand-in for the map SDK's line of a transfer leg (the SDK is not served): parsed from
// TransferSolutionService's answer and sent back as is to TransferPathService.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferLine {
	/** "<line>#<isUpDown>#<terminal station>". */
	public String lineName;
	/** Where the line is boarded and left; the path service needs them. */
	public String startStopName;
	public String endStopName;
}
