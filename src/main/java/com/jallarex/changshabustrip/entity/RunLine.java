/*
 * Bus line record that extends UnitInfo, so one object carries the UnitInfo fields plus its own
 * ID, LINENO, start and end station names, FAVORITE and ISUSED.
 */
package com.jallarex.changshabustrip.entity;

import java.io.Serializable;

public class RunLine extends UnitInfo implements Serializable{  //公交线路实体类
	/**
	 * This stamp covers only RunLine's own fields. UnitInfo is not Serializable, so Java rebuilds
	 * its part through its no-argument constructor, which leaves those fields null or zero after
	 * deserialization.
	 */
	private static final long serialVersionUID = -7482997345846637486L;
	private int ID ;
	private String LINENO ;
	private String BEGINSTATION ;
	private String ENDSTATION ;
	private String FAVORITE ;
	private String ISUSED;
	
	public int getID() {
		return ID;
	}
	public String getLINENO() {
		return LINENO;
	}
	public String getBEGINSTATION() {
		return BEGINSTATION;
	}
	public String getENDSTATION() {
		return ENDSTATION;
	}
	public String getFAVORITE() {
		return FAVORITE;
	}
	public String getISUSED(){
		return ISUSED;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setLINENO(String lINENO) {
		LINENO = lINENO;
	}
	public void setBEGINSTATION(String bEGINSTATION) {
		BEGINSTATION = bEGINSTATION;
	}
	public void setENDSTATION(String eNDSTATION) {
		ENDSTATION = eNDSTATION;
	}
	public void setFAVORITE(String fAVORITE) {
		FAVORITE = fAVORITE;
	}
	public void setISUSED(String iSUSED){
		ISUSED = iSUSED;
	}
}
