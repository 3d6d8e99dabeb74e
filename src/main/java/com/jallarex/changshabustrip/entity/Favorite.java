/*
 * Plain bean for one saved favourite: an ID, an int TYPE, run line and station identifiers and
 * names, and a FROMTO string. It has no logic, and each field is read and written only through its
 * own getter and setter.
 */
package com.jallarex.changshabustrip.entity;

public class Favorite {
	private String ID;
	/**
	 * Because TYPE is an int, an unset favourite reads back as 0 rather than null.
	 */
	private int TYPE;
	private String RUNLINEID;
	private String STATIONID;
	private String RUNLINENAME;
	private String STATIONNAME;
	private String FROMTO;
	
	
	public String getID() {
		return ID;
	}
	public int getTYPE() {
		return TYPE;
	}
	public String getRUNLINEID() {
		return RUNLINEID;
	}
	public String getSTATIONID() {
		return STATIONID;
	}
	public String getRUNLINENAME() {
		return RUNLINENAME;
	}
	public String getSTATIONNAME() {
		return STATIONNAME;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}
	public void setRUNLINEID(String rUNLINEID) {
		RUNLINEID = rUNLINEID;
	}
	public void setSTATIONID(String sTATIONID) {
		STATIONID = sTATIONID;
	}
	public void setRUNLINENAME(String rUNLINENAME) {
		RUNLINENAME = rUNLINENAME;
	}
	public void setSTATIONNAME(String sTATIONNAME) {
		STATIONNAME = sTATIONNAME;
	}
	public String getFROMTO() {
		return FROMTO;
	}
	public void setFROMTO(String fROMTO) {
		FROMTO = fROMTO;
	}
}
