// Stand-in for the map SDK's CameraUpdate: a camera move the AMap stand-in records; no real map is drawn.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	LatLng target() {
		if (bounds == null)
			return target;
		return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
	}

	// For bounds: the largest zoom (3..19) at which they fit the view less the padding (480x800 before layout).
	float zoom(int width, int height) {
		if (bounds == null)
			return zoom;
		if (width <= 0 || height <= 0) {
			width = 480;
			height = 800;
		}
		double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
		double lat = Math.toRadians(target().latitude);
		double dx = (bounds.northeast.longitude - bounds.southwest.longitude) * 111320 * Math.cos(lat);
		double dy = (bounds.northeast.latitude - bounds.southwest.latitude) * 110540;
		double metresPerPixel = Math.max(dx / w, dy / h);
		if (metresPerPixel <= 0)
			return 19;
		double z = Math.log(156543.03 * Math.cos(lat) / metresPerPixel) / Math.log(2);
		return (float) Math.max(3, Math.min(19, Math.floor(z)));
	}
}
