// Stand-in for the map SDK's feature query answer (the SDK is not served); parsed from the JSON
// answer by GetFeaturesBySQLService.
package com.torrerio.android.data;

import com.torrerio.services.components.commontypes.Feature;

public class GetFeaturesResult {
	/** Null when nothing matches. */
	public Feature[] features;
}
