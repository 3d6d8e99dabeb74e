package com.jallarex.changshabustrip.entity;

import java.io.Serializable;

public class GPSPoint implements Serializable {// 地理坐标点
	private static final long serialVersionUID = 1L;
	private String name;
	private float latitude;
	private float longitude;

	public void setName(String name) {
		this.name = name;
	}
	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
