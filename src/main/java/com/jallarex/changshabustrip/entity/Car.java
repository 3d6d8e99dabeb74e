/*
 * Holds one vehicle record on top of the GPSPoint it extends: the vehicle ID and plate, the
 * current and next station, distances, speed, and the current station's name and coordinates. It
 * is a plain bean with no logic, and every field stays null or zero until its setter runs.
 */
package com.jallarex.changshabustrip.entity;

import java.io.Serializable;

public class Car extends GPSPoint implements Serializable{
	/**
	 * This is the fixed version stamp for Java serialization. Changing it makes previously
	 * serialized Car data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4359763831678111903L;
	private String carID;//当前点的车辆ID 
	private String stationID;//当前站点ID
	private String nextStationID;//下一站点ID
	/**
	 * The distance from the start is a double, while the distance to the next station below is an
	 * int, so moving a value between them needs a cast.
	 */
	private double begindistance;//到起点的距离
	private int distance;//	车辆当前到下一站的距离
	private int speed;//当前点的车辆的速度
	/**
	 * Station coordinates are ints here but floats in Station, so copying between the two classes
	 * needs a conversion.
	 */
	private int stationLatitude;//当前站点纬度
	private int stationLongitude;//当前站点经度
	private String stationName;//当前站点名
	private String carNumber;//车牌号
	private int disCount;

	public String getCarID() {
		return carID;
	}
	public String getStationID() {
		return stationID;
	}	 
	public String getNextStationID() {
		return nextStationID;
	}
	public double getBegindistance() {
		return begindistance;
	}
	public int getDistance() {
		return distance;
	}
	public int getSpeed() {
		return speed;
	}
	public int getStationLatitude() {
		return stationLatitude;
	}
	public int getSiteLongitude() {
		return stationLongitude;
	}
	
	public void setCarID(String carID) {
		this.carID = carID;
	}
	public void setStationID(String stationID) {
		this.stationID = stationID;
	}	 
	public void setNextStationID(String nextStationID) {
		this.nextStationID = nextStationID;
	}
	public void setBegindistance(double begindistance) {
		this.begindistance = begindistance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setStationLatitude(int stationLatitude) {
		this.stationLatitude = stationLatitude;
	}
	public void setStationLongitude(int stationLongitude) {
		this.stationLongitude = stationLongitude;
	}	
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public int getDisCount() {
		return disCount;
	}
	public void setDisCount(int disCount) {
		this.disCount = disCount;
	}
	
	
	
}
