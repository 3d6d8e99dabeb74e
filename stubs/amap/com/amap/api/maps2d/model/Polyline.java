// Stand-in for the map SDK's Polyline: a line added to the map; no real map is drawn.
package com.amap.api.maps2d.model;

public final class Polyline {
	public Polyline(PolylineOptions options) {
	}
}
