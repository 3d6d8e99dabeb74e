// Stand-in for the map SDK's BitmapDescriptorFactory: icons from a drawable resource or a view; no real map is drawn.
package com.amap.api.maps2d.model;

import android.view.View;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * The argument is ignored here, while the SDK draws the icon from it.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
