/*
 * Plain bean for a saved trip: an ID, start and end station names, a LINEPLAN string, an int
 * POSITION, and double coordinates for the start and end points. It has no logic, and each field
 * is set and read only through its own accessor.
 */
package com.jallarex.changshabustrip.entity;

public class TravelPlan {
	
	private String ID;
	private String STARTSTATIONNAME;
	private String ENDSTATIONNAME;
	private String LINEPLAN;
	private int POSITION;
	/**
	 * Start and end coordinates are doubles, unlike Station's floats. A value copied from a
	 * Station widens without loss, but a value copied back into one narrows.
	 */
	private double STALONGITUDE;
	private double STALATITUDE;
	private double ENDLONGITUDE;
	private double ENDLATITUDE;
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getSTARTSTATIONNAME() {
		return STARTSTATIONNAME;
	}
	public void setSTARTSTATIONNAME(String sTARTSTATIONNAME) {
		STARTSTATIONNAME = sTARTSTATIONNAME;
	}
	public String getENDSTATIONNAME() {
		return ENDSTATIONNAME;
	}
	public void setENDSTATIONNAME(String eNDSTATIONNAME) {
		ENDSTATIONNAME = eNDSTATIONNAME;
	}
	public String getLINEPLAN() {
		return LINEPLAN;
	}
	public void setLINEPLAN(String lINEPLAN) {
		LINEPLAN = lINEPLAN;
	}
	public int getPOSITION() {
		return POSITION;
	}
	public void setPOSITION(int pOSITION) {
		POSITION = pOSITION;
	}
	public double getSTALONGITUDE() {
		return STALONGITUDE;
	}
	public void setSTALONGITUDE(double sTALONGITUDE) {
		STALONGITUDE = sTALONGITUDE;
	}
	public double getSTALATITUDE() {
		return STALATITUDE;
	}
	public void setSTALATITUDE(double sTALATITUDE) {
		STALATITUDE = sTALATITUDE;
	}
	public double getENDLONGITUDE() {
		return ENDLONGITUDE;
	}
	public void setENDLONGITUDE(double eNDLONGITUDE) {
		ENDLONGITUDE = eNDLONGITUDE;
	}
	public double getENDLATITUDE() {
		return ENDLATITUDE;
	}
	public void setENDLATITUDE(double eNDLATITUDE) {
		ENDLATITUDE = eNDLATITUDE;
	}
	
	
}
