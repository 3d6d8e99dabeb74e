// Part of a small working replacement for the search SDK's bus route search: one plan, its steps and its riding distance in metres.
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class BusPath implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<BusStep> steps;
	private final float busDistance;

	public BusPath(List<BusStep> steps, float busDistance) {
		this.steps = steps;
		this.busDistance = busDistance;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	public float getBusDistance() {
		return busDistance;
	}
}
