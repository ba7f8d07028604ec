/*
 * Holds the details of one route between two places: endpoints, start date, fare, first and last
 * departure times, expected duration, boarding and alighting sites and an image path.
 */
package com.belmedor.areabusassistant.info;

/**
* @descrpiton 两点间线路详情
* 
* 
*/
public class LineDetail {

    /**
     * Every field is public as well as having a getter and setter, so values can be changed either
     * way, with no checks.
     */
    public Integer ids;
    public String startAddress;// 起点名称
    public String endAddress;// 终点名称
    public String startDate;
    /**
     * Boxed Double, null until set, so unboxing an unset fare throws NullPointerException.
     */
    public Double singlePrice;// 线路费用
    public String goTime; // 首班车
    public String onTime; // 末班车发车时间
    /**
     * Kept as a String, so it must be parsed before any arithmetic; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public String expectTime;// 预计用时(分钟)
    public String upSite;
    public String downSite;
    public String imgPath;

    public String getGoTime() {
	return goTime;
    }

    public void setGoTime(String goTime) {
	this.goTime = goTime;
    }

    public String getOnTime() {
	return onTime;
    }

    public void setOnTime(String onTime) {
	this.onTime = onTime;
    }

    public String getExpectTime() {
	return expectTime;
    }

    public void setExpectTime(String expectTime) {
	this.expectTime = expectTime;
    }

    public String getUpSite() {
	return upSite;
    }

    public void setUpSite(String upSite) {
	this.upSite = upSite;
    }

    public String getDownSite() {
	return downSite;
    }

    public void setDownSite(String downSite) {
	this.downSite = downSite;
    }

    public Integer getIds() {
	return ids;
    }

    public void setIds(Integer ids) {
	this.ids = ids;
    }

    public String getStartAddress() {
	return startAddress;
    }

    public void setStartAddress(String startAddress) {
	this.startAddress = startAddress;
    }

    public String getEndAddress() {
	return endAddress;
    }

    public void setEndAddress(String endAddress) {
	this.endAddress = endAddress;
    }

    public String getStartDate() {
	return startDate;
    }

    public void setStartDate(String startDate) {
	this.startDate = startDate;
    }

    public Double getSinglePrice() {
	return singlePrice;
    }

    public void setSinglePrice(Double singlePrice) {
	this.singlePrice = singlePrice;
    }
}
