/*
 * Plain bean holding an ID and an ORDERNEWS string, both null until set.
 */
package com.jallarex.changshabustrip.entity;

public class NewsOrder {
	private String ID;
	private String ORDERNEWS;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getORDERNEWS() {
		return ORDERNEWS;
	}
	public void setORDERNEWS(String oRDERNEWS) {
		ORDERNEWS = oRDERNEWS;
	}
	
}
