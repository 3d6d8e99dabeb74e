// Part of a small working replacement for the search SDK's route search: the drive-route result type its listener names; drive routes aren't offered, so none is made.
package com.amap.api.services.route;

public class DriveRouteResult {
	private DriveRouteResult() {
	}
}
