// Stand-in for the Baidu location SDK (not served): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
	String coorType = "gcj02";
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		// the stand-in reads the GPS fix either way
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		// no server is told
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
