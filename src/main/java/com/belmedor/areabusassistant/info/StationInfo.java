/*
 * Read-only stop record with name, coordinates and the lines passing it. passLine is one string,
 * so listing the lines means splitting it on commas; an empty string splits into one empty entry.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * @descrpiton 站点信息
 * 
 * 
 */
public class StationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String stationName;
	private String passLine;// 经过线路,以逗号分隔
	private Double lng;
	private Double lat;

	public String getStationName() {
		return stationName;
	}

	public String getPassLine() {
		return passLine;
	}

	public Double getLng() {
		return lng;
	}

	public Double getLat() {
		return lat;
	}

}
