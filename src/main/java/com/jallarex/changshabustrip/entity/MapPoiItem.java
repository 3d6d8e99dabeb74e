/*
 * Plain bean holding a POIID and a POIDES string, with only getters and setters and both values
 * null until set.
 */
package com.jallarex.changshabustrip.entity;

public class MapPoiItem {
	private String POIID;
	private String POIDES;
	
	public String getPOIID() {
		return POIID;
	}
	public void setPOIID(String pOIID) {
		POIID = pOIID;
	}
	public String getPOIDES() {
		return POIDES;
	}
	public void setPOIDES(String pOIDES) {
		POIDES = pOIDES;
	}
	
	
	
}
