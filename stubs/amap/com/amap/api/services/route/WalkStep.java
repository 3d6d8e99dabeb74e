// Part of a small working replacement for the search SDK's bus route search: one walk, "步行到达<stop>" or "步行到达目的地", in metres.
package com.amap.api.services.route;

import java.io.Serializable;

public class WalkStep implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String instruction;
	private final float distance;

	public WalkStep(String instruction, float distance) {
		this.instruction = instruction;
		this.distance = distance;
	}

	public String getInstruction() {
		return instruction;
	}

	public float getDistance() {
		return distance;
	}
}
