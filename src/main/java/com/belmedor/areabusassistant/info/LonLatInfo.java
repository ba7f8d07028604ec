/*
 * A longitude and latitude pair that can be passed both as Serializable and as Parcelable.
 * writeToParcel and CREATOR must agree on order: lng first, then lat.
 */
package com.belmedor.areabusassistant.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @descrpiton 经纬度点
 * 
 * 
 */
public class LonLatInfo implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;
	private Double lng;
	private Double lat;

	public LonLatInfo(Double lng, Double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public Double getLat() {
		return lat;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue stores a type tag with each value, so a null coordinate comes back as null.
		dest.writeValue(lng);
		dest.writeValue(lat);
	}

	public static final Parcelable.Creator<LonLatInfo> CREATOR = new Parcelable.Creator<LonLatInfo>() {

		@Override
		public LonLatInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readValue yields lng and the
			// second yields lat, matching the write order.
			return new LonLatInfo((Double) source.readValue(Double.class.getClassLoader()),
					(Double) source.readValue(Double.class.getClassLoader()));
		}

		@Override
		public LonLatInfo[] newArray(int size) {
			return new LonLatInfo[size];
		}
	};

}
