// Stand-in for the map SDK's service status (the SDK is not served): how a service request ended,
// as the services in this folder report it to their listeners.
package com.torrerio.android.commons;

public enum EventStatus {
	PROCESS_COMPLETE,
	PROCESS_FAILED
}
