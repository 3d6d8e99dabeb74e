// Part of a small working replacement for the search SDK's bus route search: the plans found, shortest first.
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class BusRouteResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<BusPath> paths;

	public BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
