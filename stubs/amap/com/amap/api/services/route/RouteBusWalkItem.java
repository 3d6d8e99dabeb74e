// Part of a small working replacement for the search SDK's bus route search: the walk of a step.
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class RouteBusWalkItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<WalkStep> steps;

	public RouteBusWalkItem(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
