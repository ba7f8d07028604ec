package com.belmedor.areabusassistant.info;

public class City implements Comparable<City> {
	private int id;

	private String serviceName; // 公交公司名称

	private String firstLetter; // 公交公司名称首字母

	public City() {
	}

	public City(int id, String serviceName, String firstLetter) {
		this.id = id;
		this.serviceName = serviceName;
		this.firstLetter = firstLetter;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public int compareTo(City another) {
		// "@" always sorts first and "#" always sorts last; other letters compare as strings. Two
		// equal letters, "@" or "#" included, compare as 0. A null firstLetter throws.
		if (getFirstLetter().equals(another.getFirstLetter()))
			return 0;
		else if (getFirstLetter().equals("@") || another.getFirstLetter().equals("#"))
			return -1;
		else if (getFirstLetter().equals("#") || another.getFirstLetter().equals("@"))
			return 1;
		else
			return getFirstLetter().compareTo(another.getFirstLetter());
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
