/*
 * One start or end point of a transfer search: a name and two coordinates, both kept as strings.
 * name is public and also has accessors, so it can be written either way.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * @descrpiton 换乘起终点
 * 
 * 
 */
public class TrafficInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	public String name;
	private String lng;// 墨卡托x
	private String lat;// 墨卡托y

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
