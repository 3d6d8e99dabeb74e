// Part of a small working replacement for the search SDK's place search: one place from stubs/amap/data/pois.tsv.
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	@Override
	public String toString() {
		return title;
	}
}
