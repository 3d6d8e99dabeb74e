// Part of a small working replacement for the search SDK's place search: the detail type its listener names; no detail search is offered, so none is made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
	private PoiItemDetail() {
	}
}
