// Part of a small working replacement for the search SDK's bus route search: a stop of the bus network, by name.
package com.amap.api.services.busline;

import java.io.Serializable;

public class BusStationItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;

	public BusStationItem(String name) {
		this.name = name;
	}

	public String getBusStationName() {
		return name;
	}
}
