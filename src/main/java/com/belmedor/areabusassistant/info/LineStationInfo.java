/*
 * Read-only stop along a line, with id, name and longitude and latitude. It is Serializable with a
 * fixed serialVersionUID, so it can be put in an Intent or a stream.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * @descrpiton 线路途经站点
 * 
 * 
 */
public class LineStationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String stationId;
	private String stationName;
	private Double lng;
	private Double lat;

	public String getStationId() {
		return stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public Double getLng() {
		return lng;
	}

	public Double getLat() {
		return lat;
	}

}
