/*
 * Plain bean like MapPoiItem with an extra PARENTID string. All three fields are strings, so any
 * field that was never set reads back as null.
 */
package com.jallarex.changshabustrip.entity;

public class MapPoiSubItem {
	private String POIID;
	private String PARENTID;
	private String POIDES;
	
	public String getPOIID() {
		return POIID;
	}
	public void setPOIID(String pOIID) {
		POIID = pOIID;
	}
	public String getPARENTID() {
		return PARENTID;
	}
	public void setPARENTID(String pARENTID) {
		PARENTID = pARENTID;
	}
	public String getPOIDES() {
		return POIDES;
	}
	public void setPOIDES(String pOIDES) {
		POIDES = pOIDES;
	}
}
