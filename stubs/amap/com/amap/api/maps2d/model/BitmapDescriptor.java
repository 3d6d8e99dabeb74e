// Stand-in for the map SDK's BitmapDescriptor: remembers the drawable resource or the view an icon came from; no real map is drawn.
package com.amap.api.maps2d.model;

import android.view.View;

public final class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
