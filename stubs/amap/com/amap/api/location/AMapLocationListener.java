// Stand-in for the location SDK's AMapLocationListener: Android's LocationListener plus fixes as AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
