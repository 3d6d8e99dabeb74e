/*
 * Serializable station bean with an int ID, a name, float longitude and latitude, and a
 * sortLetters string used for ordering.
 */
package com.jallarex.changshabustrip.entity;

import java.io.Serializable;

public class Station implements Serializable{//站点实体类
	private static final long serialVersionUID = 2158926123740731978L;
	private int ID;
	private String STATIONNAME;
	/**
	 * A float keeps about seven significant digits, so a three-digit longitude keeps only about
	 * four decimal places.
	 */
	private float LONGITUDE;
	private float LATITUDE;
	private String sortLetters; // 排序用首字母
	
	public int getID() {
		return ID;
	}
	public String getSTATIONNAME() {
		return STATIONNAME;
	}
	public float getLONGITUDE() {
		return LONGITUDE;
	}
	public float getLATITUDE() {
		return LATITUDE;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setSTATIONNAME(String sTATIONNAME) {
		STATIONNAME = sTATIONNAME;
	}
	public void setLONGITUDE(float lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public void setLATITUDE(float lATITUDE) {
		LATITUDE = lATITUDE;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	
}
