// Stand-in for the map SDK's feature query by attribute filter (the SDK is not served); sent as
// JSON by GetFeaturesBySQLService.
package com.torrerio.android.data;

public class GetFeaturesBySQLParameters {
	/** "<data source>:<data set>" names. */
	public String[] datasetNames;
	public String attributeFilter;
	/** Fields to return, in this order. */
	public String[] fields;
}
