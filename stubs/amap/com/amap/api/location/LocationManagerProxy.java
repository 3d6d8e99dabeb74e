// Stand-in for the location SDK's LocationManagerProxy: hands requests on to Android's LocationManager, no location service of its own.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final Context app;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gps;

	private LocationManagerProxy(Context context) {
		app = context.getApplicationContext();
		manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	// One per application, so a request and a later removeUpdates reach the same listeners.
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext())
			instance = new LocationManagerProxy(context);
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gps = enable;
	}

	// "lbs" means the network provider; with GPS enabled the GPS provider is asked too. Fixes come on the main thread.
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			public void onLocationChanged(Location fix) {
				listener.onLocationChanged(new AMapLocation(fix));
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		forwards.put(listener, forward);
		String first = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		request(first, minTime, minDistance, forward);
		if (gps && !LocationManager.GPS_PROVIDER.equals(first))
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, forward);
	}

	private void request(String provider, long minTime, float minDistance, LocationListener forward) {
		try {
			manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// an unknown provider or a missing permission: that provider gives no fixes
			Log.w("LocationManagerProxy", "no updates from " + provider + ": " + e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = forwards.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}

	public void destory() {
		for (LocationListener forward : forwards.values())
			manager.removeUpdates(forward);
		forwards.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this)
				instance = null;
		}
	}
}
