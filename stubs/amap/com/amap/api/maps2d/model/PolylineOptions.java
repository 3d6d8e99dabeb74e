// Stand-in for the map SDK's PolylineOptions: the points, width and colour of a line; no real map is drawn.
package com.amap.api.maps2d.model;

public final class PolylineOptions {
	/**
	 * All settings are ignored here, unlike the SDK.
	 */
	public PolylineOptions add(LatLng... points) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
