/*
 * Plain holder for one bus-waiting entry: a station on a line, its order number, the line's end
 * station, a tag, an id and a direction.
 */
package com.belmedor.areabusassistant.info;

public class BusWaitInfo {
    private String stationName;
    private String linename;
    private Integer stationNum;
    private String endStationName;
    private String tag;
    private Integer id;
    /**
     * A primitive int, so an unset direction reads as 0 instead of null, unlike the boxed
     * stationNum and id, which stay null until set.
     */
    private int isUpDown;

    public int getIsUpDown() {
	return isUpDown;
    }

    public void setIsUpDown(int isUpDown) {
	this.isUpDown = isUpDown;
    }

    public String getStationName() {
	return stationName;
    }

    public void setStationName(String stationName) {
	this.stationName = stationName;
    }

    public String getLinename() {
	return linename;
    }

    public void setLinename(String linename) {
	this.linename = linename;
    }

    public Integer getStationNum() {
	return stationNum;
    }

    public void setStationNum(Integer stationNum) {
	this.stationNum = stationNum;
    }

    public String getEndStationName() {
	return endStationName;
    }

    public void setEndStationName(String endStationName) {
	this.endStationName = endStationName;
    }

    public String getTag() {
	return tag;
    }

    public void setTag(String tag) {
	this.tag = tag;
    }

    public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

}
