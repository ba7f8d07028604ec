/*
 * Holds one bus's live state on a line and turns raw server values into display values: a
 * shortened arrival time, an icon resource id and a type label.
 */
package com.belmedor.areabusassistant.info;

import android.text.TextUtils;

import com.belmedor.areabusassistant.zhoushan.R;

/**
 * @descrpiton 在线公交状态
 * 
 * 
 */
public class BusState {
    /**
     * busNo is exposed through getBusNum and setBusNum, so the field and accessor names differ.
     */
    private int busNo, lastStation, away, factor, isStation;
    private String lng, lat;
    /**
     * Read by both getBusTypeRes and getBusTypeStr, which cover different sets of types.
     */
    public int busType;//公交车类型0-普通车1-空调车
    public String siteTime;
    /**
     * Starts at -1, the same value getBusTypeRes uses for "no icon".
     */
    public int busResid = -1;

    public String getSiteTime() {
	// Null or empty gives "". A value longer than ten characters keeps everything from index 10,
	// so a 19-character value returns its last nine. Values of ten characters or fewer pass
	// through unchanged.
	if (TextUtils.isEmpty(siteTime)) {
	    return "";
	} else if (siteTime.length() > 10) {
	    return siteTime.substring(10, siteTime.length());
	} else {
	    return siteTime;
	}
    }

    public int getBusTypeRes() {
	int resId = -1;

	// Only types 1 and 3 map to a drawable; type 0, type 2 and any other value fall to default and
	// return -1.
	switch (busType) {
	case 1:
	    resId = R.drawable.bustype;
	    break;
	case 3:
	    resId = R.drawable.bustype3;
	    break;
	default:
	    break;
	}
	return resId;
    }

    /**
     * Types outside 0 to 2, including 3, give an empty string even though getBusTypeRes maps type 3
     * to an icon.
     */
    public String getBusTypeStr() {
	String typeStr = "";
	switch (busType) {
	case 0:
	    typeStr = "普通";
	    break;
	case 1:
	    typeStr = "空调";
	    break;
	case 2:
	    typeStr = "区间";
	    break;
	default:
	    break;
	}
	return typeStr;
    }

    public String getLng() {
	return lng;
    }

    public void setLng(String lng) {
	this.lng = lng;
    }

    public String getLat() {
	return lat;
    }

    public void setLat(String lat) {
	this.lat = lat;
    }

    public int getBusNum() {
	return busNo;
    }

    public void setBusNum(int busNum) {
	this.busNo = busNum;
    }

    public int getLastStation() {
	return lastStation;
    }

    public void setLastStation(int lastStation) {
	this.lastStation = lastStation;
    }

    public int getFactor() {
	return factor;
    }

    public void setFactor(int factor) {
	this.factor = factor;
    }

    public int getAway() {
	return away;
    }

    public void setAway(int away) {
	this.away = away;
    }

    public int getIsStation() {
	return isStation;
    }

    public void setIsStation(int isStation) {
	this.isStation = isStation;
    }

}
