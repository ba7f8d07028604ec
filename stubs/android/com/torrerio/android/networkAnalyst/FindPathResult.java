// Stand-in for the map SDK's path query result (the SDK is not served); parsed from the JSON
// answer by FindPathService.
package com.torrerio.android.networkAnalyst;

import com.torrerio.services.components.commontypes.Path;

public class FindPathResult {
	public Path[] pathList;
}
