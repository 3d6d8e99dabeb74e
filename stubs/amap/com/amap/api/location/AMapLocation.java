// Stand-in for the location SDK's AMapLocation: an Android Location fix (coordinates and extras) as the listener gets it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location fix) {
		super(fix);
	}
}
