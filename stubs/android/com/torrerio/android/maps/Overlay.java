// Stand-in for the map SDK's overlay base type (the SDK is not served): what MapView.getOverlays
// holds. It draws nothing.
package com.torrerio.android.maps;

public abstract class Overlay {
}
