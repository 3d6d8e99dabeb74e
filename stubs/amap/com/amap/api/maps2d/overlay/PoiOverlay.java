// Stand-in for the map SDK's PoiOverlay: frames a list of places on the AMap stand-in; no real map is drawn.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	// This overlay never puts markers of its own on the map (the app adds them), so nothing is left to take off.
	public void removeFromMap() {
	}

	public void zoomToSpan() {
		if (pois == null || pois.isEmpty())
			return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (PoiItem poi : pois)
			builder.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}
}
