/*
 * Read-only view of one scheduled run of a custom bus line, with its departure time, ends, bus,
 * fare and booking figures.
 */
package com.belmedor.areabusassistant.info;

/**
 * @descrpiton 定制公交线路班次
 * 
 * 
 */
public class LineOpenLineBean {

	private Integer lineId;
	private Integer lineOpenId;// 已开通记录编号
	private String startTime;// 发车时间
	private String startAddress;
	private String endAddress;
	private Integer busNum;// 车号
	/**
	 * count and busPc are primitives, so a missing value reads as 0 rather than null, unlike the
	 * boxed fields around them.
	 */
	private int count;// 已预定
	private int busPc;// 座位数
	private Double price;

	public Integer getLineId() {
		return lineId;
	}

	public Integer getLineOpenId() {
		return lineOpenId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public Integer getBusNum() {
		return busNum;
	}

	public int getCount() {
		return count;
	}

	public int getBusPc() {
		return busPc;
	}

	public Double getPrice() {
		return price;
	}

}
