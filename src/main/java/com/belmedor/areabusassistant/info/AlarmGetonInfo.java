/*
 * Holds one boarding or arrival reminder that afinal's SQLite mapping saves as a row keyed by
 * stationId. Each row carries the line, direction, station order, remaining-station count and an
 * on/off switch. The Handler is marked @Transient, so it lives only on the in-memory object and is
 * left out of the table.
 */
package com.belmedor.areabusassistant.info;

import android.os.Handler;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * @descrpiton 乘车提醒
 * 
 * 
 */
public class AlarmGetonInfo {

	/**
	 * The stationId is the afinal primary key, so only one reminder per station can be stored;
	 * a station already stored from any line is refused when it is added again.
	 */
	@Id(column = "stationId")
	private String stationId;// 用户设置的站点id

	private String stationName;

	private String startTime;// 只有上车提醒才有

	private String endTime;// 只有上车提醒才有

	private String lineName;// 线路名称

	/**
	 * Boxed, so a row saved without a count reads back as null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer stationCount;// 剩余站数

	/**
	 * A Boolean, so it has three states: true, false and null when never set; Boolean.TRUE.equals
	 * tests it without unboxing.
	 */
	private Boolean alarmSwitch;// 是否开启提醒

	/**
	 * Because it is not stored, a reminder loaded back from the database has a null handler until
	 * setHandler is called on it.
	 */
	@Transient
	private Handler handler;

	private Integer stationNum;// 站点顺序

	private Integer isUpDown;// 方向:0-上行；1-下行

	private String orientationInfo; // 站点方向

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Boolean getAlarmSwitch() {
		return alarmSwitch;
	}

	public void setAlarmSwitch(Boolean alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public Integer getStationCount() {
		return stationCount;
	}

	public void setStationCount(Integer stationCount) {
		this.stationCount = stationCount;
	}

	public Integer getStationNum() {
		return stationNum;
	}

	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}

	public Integer getIsUpDown() {
		return isUpDown;
	}

	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}

	public String getOrientationInfo() {
		return orientationInfo;
	}

	public void setOrientationInfo(String orientationInfo) {
		this.orientationInfo = orientationInfo;
	}

}
