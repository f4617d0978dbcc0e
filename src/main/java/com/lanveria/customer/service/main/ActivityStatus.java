/*
 * Keeps one process-wide tab value; any instance's setter changes what the static getter returns.
 */
package com.lanveria.customer.service.main;

public class ActivityStatus {
	
	private static int tabValue = 0;
	
	public void setTabValue(int value) {
		this.tabValue = value;
	}
	
	public static int getTabValue() {
		return ActivityStatus.tabValue;
	}

}
