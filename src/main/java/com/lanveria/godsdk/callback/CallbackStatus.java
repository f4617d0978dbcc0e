/*
 * Facades fill one of these with setters and then post it to a listener. They set a main status
 * such as 100, 10100 or 20100, often a sub status of -1, and a message, and they leave extras
 * null.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

/**
 * The result a plugin hands to a listener: main and sub status codes, a message and extras.
 */
public class CallbackStatus {
	private int mainStatus;
	private int subStatus;
	private String msg;
	private Map<String, Object> extras;

	/**
	 * Returns a new instance on each call, with both statuses 0 and message and extras null until
	 * they are set.
	 */
	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	public int getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		// Extras print through the map's own toString; a null message or map prints as null.
		return "CallbackStatus{mainStatus=" + mainStatus + ", subStatus=" + subStatus + ", msg=" + msg + ", extras=" + extras + "}";
	}
}
