/*
 * Holds a message, its formatted timestamp and an unread flag; the date is stored only as the
 * already-formatted text.
 */
package com.lanveria.customer.service.entity;

import java.text.Format;
import java.text.SimpleDateFormat;

public class ExpandedParentEntity2 {
	
	private String msg;
	private String date;
	private Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean isUnreadable;
	
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getDate() {
		return date;
	}
	
	/**
	 * Takes epoch seconds and multiplies by 1000 into milliseconds for the minute-precision
	 * pattern in the default time zone. Zero is skipped, so date keeps its previous value, or null
	 * if it was never set.
	 */
	public void setDate(long date) {
		if(date != 0) {
			this.date = dateFormat.format(date*1000);
		}
	}
	
	public boolean isUnreadable() {
		return isUnreadable;
	}
	
	public void setUnreadable(boolean isUnreadable) {
		this.isUnreadable = isUnreadable;
	}


	@Override
	public String toString() {
		return "ExpandedParentEntity [msg=" + msg + ", date=" + date + ", isUnreadable=" + isUnreadable + "]";
	}

	
}
