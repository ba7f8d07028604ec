/*
 * Serializable holder for one line in one direction, pairing its station list with a list of
 * longitude/latitude points, plus a direction flag and a station number.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @descrpiton 线路详细信息
 * 
 * 
 */
public class LineInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String lineInfo;
	private Integer isUpDown;
	private Integer stationNum;
	/**
	 * Declared as ArrayList, which is Serializable, rather than List. The getters return the
	 * stored lists themselves, so edits by a caller change this object.
	 */
	private ArrayList<LineStationInfo> stations;
	private ArrayList<LonLatInfo> points;

	public String getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(String lineInfo) {
		this.lineInfo = lineInfo;
	}

	public ArrayList<LineStationInfo> getStations() {
		return stations;
	}

	public void setStations(ArrayList<LineStationInfo> stations) {
		this.stations = stations;
	}

	public ArrayList<LonLatInfo> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<LonLatInfo> points) {
		this.points = points;
	}

	public Integer getIsUpDown() {
		return isUpDown;
	}

	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}

	public Integer getStationNum() {
		return stationNum;
	}

	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}

}
