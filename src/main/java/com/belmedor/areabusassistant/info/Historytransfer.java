/*
 * Records one transfer search: setters take the start and end names, while startStation and
 * endStation carry the serialized end points and are the only fields that have getters.
 */
package com.belmedor.areabusassistant.info;

/**
 * @descrpiton 换乘历史:起终点名称及其TrafficInfo的json
 * 
 * 
 */
public class Historytransfer {

	private int id;
	private String startStationName;
	private String endStationName;
	/**
	 * Holds text, not a TrafficInfo object, so the caller serializes it before storing and parses
	 * it after reading.
	 */
	private String startStation;
	private String endStation;

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

}
