/*
 * Plain holder for one line at a nearby station: the line name, a time text, the station and its
 * order on the line, the direction and the end station the bus runs toward.
 */
package com.belmedor.areabusassistant.info;

/**
 * @descrpiton 周边线路信息
 * 
 * 
 */
public class NearLineInfo {

    private String lineName;
    private String timeInfo;
    private String stationName;
    /**
     * stationNum and isUpDown are boxed Integers, so each is null until set and must be checked
     * before unboxing.
     */
    private Integer stationNum;
    private Integer isUpDown;// 方向
    private String toStation;// 开往的终点站

    public String getLineName() {
	return lineName;
    }

    public void setLineName(String lineName) {
	this.lineName = lineName;
    }

    public String getTimeInfo() {
	return timeInfo;
    }

    public void setTimeInfo(String timeInfo) {
	this.timeInfo = timeInfo;
    }

    public String getStationName() {
	return stationName;
    }

    public void setStationName(String stationName) {
	this.stationName = stationName;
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

    public String getToStation() {
	return toStation;
    }

    public void setToStation(String toStation) {
	this.toStation = toStation;
    }

}
