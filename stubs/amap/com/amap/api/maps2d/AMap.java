// Stand-in for the map SDK's AMap: keeps the markers, polylines and traffic flag the app gives it; no real map is drawn.
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private boolean traffic;
	private boolean loaded;
	private OnMapLoadedListener mapLoadedListener;

	AMap(MapView view) {
		this.view = view;
	}

	void mapLoaded() {
		loaded = true;
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded && listener != null)
			view.post(new Runnable() {
				public void run() {
					listener.onMapLoaded();
				}
			});
	}

	/**
	 * This stub drops the listeners and the adapter set here, so map, marker and info-window
	 * clicks never reach the app, unlike the SDK's AMap, which calls them.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	/**
	 * The camera never moves here, while the SDK's AMap moves the view.
	 */
	public void moveCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	// What the map keeps, for whoever looks at it (the app's tests).
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}
}
