// Part of a small working replacement for the search SDK's bus route search: a walk (or none) then a ride (or none, for the last walk).
package com.amap.api.services.route;

import java.io.Serializable;

public class BusStep implements Serializable {
	private static final long serialVersionUID = 1L;
	private final RouteBusWalkItem walk;
	private final RouteBusLineItem busLine;

	public BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
