// Stand-in for the map SDK's bus transfer path service (the SDK is not served): asks the transfer
// network at the URL it is given for the step-by-step guide of one solution, by real HTTP and JSON
// (see commons.ServiceEventListener for threading and failures).
//
// Request: POST <url>/path.json, body: start and end (spherical Mercator metres of GCJ-02
// positions) and the solution's lines in riding order, as TransferSolutionService gave them (an
// entry may be null when a leg had no line):
//   {"points": [{"x": 13690000.5, "y": 5020000.1}, {"x": ..., "y": ...}],
//    "transferLines": [{"lineName": "1路#0#Terminal", "startStopName": "A", "endStopName": "B"}, ...]}
// Answer (200, JSON): the guide's items in travel order: a walk to the first stop, each ride (with a
// walk between stops where a transfer needs one), a walk from the last stop to the end:
//   {"transferGuide": {"items": [
//     {"isWalking": true, "lineName": "", "distance": 230.5,
//      "startPosition": {"x": ..., "y": ...}, "endPosition": {"x": ..., "y": ...},
//      "route": {"points": [{"x": ..., "y": ...}, ...]}},
//     {"isWalking": false, "lineName": "1路#0#Terminal", "distance": 5400.0, "passStopCount": 7,
//      "startStopName": "A", "endStopName": "B", "startIndex": 2, "endIndex": 8,
//      "startPosition": {...}, "endPosition": {...}, "route": {"points": [...]}}]}}
// distance is in metres; lineName is never null ("" for walks; a line whose name holds "地铁" is
// shown as a metro); startIndex and endIndex are the 0-based places of the boarding and leaving
// stops in that line's station list for that direction (as the bus server's getLine lists it), and
// passStopCount counts both those stops, endIndex - startIndex + 1 (2: no stop between).
// Positions and route points are spherical Mercator metres.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.ServiceEventListener;

public class TransferPathService {
	private final String url;

	public TransferPathService(String url) {
		this.url = url;
	}

	public void process(TransferPathParameters parameters, TransferPathEventListener listener) {
		ServiceEventListener.process(url + "/path.json", parameters, TransferPathResult.class, listener);
	}

	public static abstract class TransferPathEventListener extends ServiceEventListener {
		/** sourceObject is the TransferPathResult on success. */
		public abstract void onTransferPathStatusChanged(Object sourceObject, EventStatus status);

		@Override
		protected void statusChanged(Object sourceObject, EventStatus status) {
			onTransferPathStatusChanged(sourceObject, status);
		}
	}
}
