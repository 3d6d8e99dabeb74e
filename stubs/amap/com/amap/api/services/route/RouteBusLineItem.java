// Part of a small working replacement for the search SDK's bus route search: a ride on one line direction, named "<line>(<first stop>--<last stop>)".
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;

import java.io.Serializable;

public class RouteBusLineItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final int passStationNum;
	private final BusStationItem arrival;

	public RouteBusLineItem(String name, int passStationNum, BusStationItem arrival) {
		this.name = name;
		this.passStationNum = passStationNum;
		this.arrival = arrival;
	}

	public String getBusLineName() {
		return name;
	}

	// Stops ridden: from the boarding stop to the arrival stop, e.g. 5 when getting off at the fifth stop after boarding.
	public int getPassStationNum() {
		return passStationNum;
	}

	public BusStationItem getArrivalBusStation() {
		return arrival;
	}
}
