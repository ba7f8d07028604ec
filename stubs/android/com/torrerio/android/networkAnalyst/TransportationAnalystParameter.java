// Stand-in for the map SDK's network analysis settings (the SDK is not served); sent as JSON by
// FindPathService.
package com.torrerio.android.networkAnalyst;

public class TransportationAnalystParameter {
	/** Field whose value weighs each road segment, e.g. "Length". */
	public String weightFieldName;
	public TransportationAnalystResultSetting resultSetting;
}
