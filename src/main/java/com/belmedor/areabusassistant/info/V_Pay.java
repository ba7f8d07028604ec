/*
 * Serializable record of one payment for a line opening, holding order and payment numbers, the
 * line with its opening record and status, the amount, bus and driver details, and several times.
 * All numeric fields are boxed, so any of them can be null, and times are plain strings.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

//通勤车日常线路开通包实体
public class V_Pay implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id; // 正式版支付编号
	private String payNo; // 测试版支付单号
	private Integer lineOpenId;// 已开通记录编号
	/**
	 * Kept as a raw Integer with no check, so a value outside the listed codes is stored as given.
	 */
	private Integer lineOpenStatus;// 开通状态(-1—购买中,0—预开通,1—已开通,2—过期,3—取消)
	private Integer lineId;
	private String corderNo;
	/**
	 * A Double, so sums of amounts carry binary rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double payMoney;
	private String buspc;
	/**
	 * busNo is a String, while busNum just below is a separate Integer; the two are set
	 * independently.
	 */
	private String busNo;
	private String driverName;
	private String driverPhone;
	private Integer busNum;
	/**
	 * startTime, corderTime and payTime are kept as strings, so they must be parsed before being
	 * compared as times.
	 */
	private String startTime;
	private String lineName;
	private String corderTime;
	private String payTime;
	private String personName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public Integer getLineOpenId() {
		return lineOpenId;
	}

	public void setLineOpenId(Integer lineOpenId) {
		this.lineOpenId = lineOpenId;
	}

	public Integer getLineOpenStatus() {
		return lineOpenStatus;
	}

	public void setLineOpenStatus(Integer lineOpenStatus) {
		this.lineOpenStatus = lineOpenStatus;
	}

	public Integer getLineId() {
		return lineId;
	}

	public void setLineId(Integer lineId) {
		this.lineId = lineId;
	}

	public String getCorderNo() {
		return corderNo;
	}

	public void setCorderNo(String corderNo) {
		this.corderNo = corderNo;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public String getBuspc() {
		return buspc;
	}

	public void setBuspc(String buspc) {
		this.buspc = buspc;
	}

	public String getBusNo() {
		return busNo;
	}

	public void setBusNo(String busNo) {
		this.busNo = busNo;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public Integer getBusNum() {
		return busNum;
	}

	public void setBusNum(Integer busNum) {
		this.busNum = busNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getCorderTime() {
		return corderTime;
	}

	public void setCorderTime(String corderTime) {
		this.corderTime = corderTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

}
