// Stand-in for the map SDK's LatLngBounds: the box a camera move is given; no real map is drawn.
package com.amap.api.maps2d.model;

public final class LatLngBounds {
	LatLngBounds() {
	}

	public static final class Builder {
		/**
		 * Points are ignored here, unlike the SDK.
		 */
		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
