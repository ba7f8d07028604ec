/*
 * Read-only record of one temporary line: id, departure time, fare and the two end addresses.
 * Every field is a boxed type, so any getter may return null.
 */
package com.belmedor.areabusassistant.info;

/**
 * @descrpiton 公交公司临时线路
 * 
 * 
 */
public class Dzgj_Line_Temp {

	private Integer id;
	private String startTime;
	private Double price;
	private String startAddress;
	private String endAddress;

	public Integer getId() {
		return id;
	}

	public String getStartTime() {
		return startTime;
	}

	public Double getPrice() {
		return price;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

}
