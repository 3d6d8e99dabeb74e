// Stand-in for the map SDK's MarkerOptions: what a marker is made of, its title and snippet kept as given; no real map is drawn.
package com.amap.api.maps2d.model;

public final class MarkerOptions {
	private String title;
	private String snippet;

	/**
	 * Position, draggable and icon are dropped here, while the SDK keeps them.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
