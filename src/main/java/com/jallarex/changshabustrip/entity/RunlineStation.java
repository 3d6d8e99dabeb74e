/*
 * Links a station to a run line. It extends Station, adds int RUNLINEID, STATIONID and SORTID
 * fields, and is Serializable through Station.
 */
package com.jallarex.changshabustrip.entity;

public class RunlineStation extends Station{//公交轨迹实体类
	
	private int RUNLINEID ;
	private int STATIONID ;
	private int SORTID;
	
	public int getRUNLINEID() {
		return RUNLINEID;
	}
	public int getSTATIONID() {
		return STATIONID;
	}
	public int getSORTID() {
		return SORTID;
	}
	public void setRUNLINEID(int rUNLINEID) {
		RUNLINEID = rUNLINEID;
	}
	public void setSTATIONID(int sTATIONID) {
		STATIONID = sTATIONID;
	}
	public void setSORTID(int sORTID) {
		SORTID = sORTID;
	}
	
	

}
