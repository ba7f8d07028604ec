/*
 * Holds one get-off reminder: the station, its position, the distance at which to alert and
 * whether the alert is on. The afinal @Id annotation marks stationId as the table's key column, so
 * stored reminders are told apart by station id alone.
 */
package com.belmedor.areabusassistant.info;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * @descrpiton 下车提醒
 * 
 * 
 */
public class AlarmGetoffInfo {

	@Id(column = "stationId")
	private String stationId;// 站点id

	private String stationName;

	private Double lng;

	private Double lat;

	/**
	 * Kept as text, so a caller must parse it to a number before comparing it with a measured
	 * distance; the switch below is likewise a string, not a boolean.
	 */
	private String distance;// 提醒距离(米)

	private String alarmSwitch;// 是否开启提醒:"true"/"false"

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAlarmSwitch() {
		return alarmSwitch;
	}

	public void setAlarmSwitch(String alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

}
