// Stand-in for the map SDK's CameraUpdate: a camera move that the AMap stand-in accepts; no real map is drawn.
package com.amap.api.maps2d;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
