// Stand-in for the map SDK's step-by-step transfer guide (the SDK is not served).
package com.torrerio.android.trafficTransferAnalyst;

public class TransferGuide {
	/** Walks and rides in travel order. */
	public TransferGuideItem[] items;
}
