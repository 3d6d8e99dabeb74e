// Stand-in for the map SDK's BitmapDescriptor: a marker's icon; no real map is drawn.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
