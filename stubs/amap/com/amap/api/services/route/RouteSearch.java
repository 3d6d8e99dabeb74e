// A small working replacement for the search SDK's route search: bus routes planned by BusPlanner over the bus server replacement's network files.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;

public class RouteSearch {
	public static final int BusDefault = 0;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	// Mode, city and night-bus flag are taken as given; the network files hold one city and no night buses.
	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	// Plans on a worker thread and answers on the main thread; code 27 when the network files can't be read.
	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		final OnRouteSearchListener to = listener;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				BusRouteResult result = null;
				int code = 0;
				try {
					result = new BusRouteResult(BusPlanner.load().plan(query.fromAndTo.from, query.fromAndTo.to));
				} catch (IOException | RuntimeException e) {
					Log.w("RouteSearch", "bus network unreadable: " + e);
					code = 27;
				}
				final BusRouteResult r = result;
				final int c = code;
				main.post(new Runnable() {
					public void run() {
						if (to != null)
							to.onBusRouteSearched(r, c);
					}
				});
			}
		}, "RouteSearch").start();
	}
}
