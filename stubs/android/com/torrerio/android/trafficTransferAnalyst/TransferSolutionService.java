// Stand-in for the map SDK's bus transfer solution service (the SDK is not served): asks the
// transfer network at the URL it is given which lines join two places, by real HTTP and JSON (see
// commons.ServiceEventListener for threading and failures).
//
// Request: POST <url>/solutions.json, body (coordinates are spherical Mercator metres,
// Util.lonLat2Mercator of GCJ-02 positions; the tactic is LESS_TIME, LESS_TRANSFER, LESS_WALK or
// MIN_DISTANCE):
//   {"points": [{"x": 13690000.5, "y": 5020000.1}, {"x": ..., "y": ...}], "transferTactic": "LESS_TIME"}
// Answer (200, JSON): solutions best first by the tactic; suggestWalking true when the two places
// are near enough to walk; no solutions: "solutionItems": []:
//   {"suggestWalking": false,
//    "solutionItems": [{"transferCount": 1,
//                       "linesItems": [{"lineItems": [{"lineName": "1路#0#Terminal",
//                                                      "startStopName": "A", "endStopName": "B"}]},
//                                      {"lineItems": [...]}]}]}
// transferCount 0: each linesItems entry is one alternative line riding the whole way;
// transferCount n > 0: n + 1 entries, one per leg in riding order. Only lineItems[0] of an entry is
// used. lineName is "<line>#<isUpDown, 0 or 1>#<terminal station>"; startStopName and endStopName
// are where that line is boarded and left. TransferPathService gets these lines back as they came.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.ServiceEventListener;

public class TransferSolutionService {
	private final String url;

	public TransferSolutionService(String url) {
		this.url = url;
	}

	public void process(TransferSolutionParameters parameters, TransferSolutionEventListener listener) {
		ServiceEventListener.process(url + "/solutions.json", parameters, TransferSolutionResult.class,
				listener);
	}

	public static abstract class TransferSolutionEventListener extends ServiceEventListener {
		/** sourceObject is the TransferSolutionResult on success. */
		public abstract void onTransferSolutionStatusChanged(Object sourceObject, EventStatus status);

		@Override
		protected void statusChanged(Object sourceObject, EventStatus status) {
			onTransferSolutionStatusChanged(sourceObject, status);
		}
	}
}
