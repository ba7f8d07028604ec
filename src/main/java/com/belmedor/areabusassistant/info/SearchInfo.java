/*
 * One saved search. Readers must check type before reading name, because the same field holds
 * either plain text or a JSON document.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * @descrpiton 查询记录:0-线路名称;1-地点(PoiInfo的json)
 * 
 * 
 */
public class SearchInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
