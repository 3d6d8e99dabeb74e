/*
 * Base bean for line operating details, extended by RunLine: the run line ID, UNITNAME,
 * BEGINENDTIME, TICKET, STATIONCOUNT and COMPLAINT_CALL. Every field is a string except the int
 * ID.
 */
package com.jallarex.changshabustrip.entity;

public class UnitInfo {

	private int RUNLINEID;
	private String UNITNAME ;
	private String BEGINENDTIME ;
	private String TICKET ;
	/**
	 * STATIONCOUNT is kept as a string, so numeric use needs parsing, and Integer.parseInt throws
	 * NumberFormatException on a value that is not a number.
	 */
	private String STATIONCOUNT;
	private String COMPLAINT_CALL;
	
	public int getRUNLINEID() {
		return RUNLINEID;
	}
	public String getUNITNAME() {
		return UNITNAME;
	}
	public String getBEGINENDTIME() {
		return BEGINENDTIME;
	}
	public String getTICKET() {
		return TICKET;
	}
	public String getSTATIONCOUNT() {
		return STATIONCOUNT;
	}
	public void setRUNLINEID(int rUNLINEID) {
		RUNLINEID = rUNLINEID;
	}
	public void setUNITNAME(String uNITNAME) {
		UNITNAME = uNITNAME;
	}
	public void setBEGINENDTIME(String bEGINENDTIME) {
		BEGINENDTIME = bEGINENDTIME;
	}
	public void setTICKET(String tICKET) {
		TICKET = tICKET;
	}
	public void setSTATIONCOUNT(String sTATIONCOUNT) {
		STATIONCOUNT = sTATIONCOUNT;
	}
	public String getCOMPLAINT_CALL() {
		return COMPLAINT_CALL;
	}
	public void setCOMPLAINT_CALL(String cOMPLAINT_CALL) {
		COMPLAINT_CALL = cOMPLAINT_CALL;
	}
	
	
	
}
