/*
 * Read-only waiting-screen answer with the live bus list and a message; there are no setters.
 */
package com.belmedor.areabusassistant.info;

import java.util.List;

/**
 * @descrpiton 候车信息:实时公交列表及提示信息
 * 
 * 
 */
public class BusWaiting {

	private List<BusState> bus;
	private String message;

	public List<BusState> getBus() {
		return bus;
	}

	public String getMessage() {
		return message;
	}

}
