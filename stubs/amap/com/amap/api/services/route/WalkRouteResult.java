// Part of a small working replacement for the search SDK's route search: the walk-route result type its listener names; walk routes aren't offered, so none is made.
package com.amap.api.services.route;

public class WalkRouteResult {
	private WalkRouteResult() {
	}
}
