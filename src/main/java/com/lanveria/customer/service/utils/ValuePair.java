package com.lanveria.customer.service.utils;

public class ValuePair {
	private long firstValue;
	private long secondValue;

	/**
	 * The getter reads secondValue, and setFirstValue writes that same field, so a set followed by
	 * a get of the same name round-trips.
	 */
	public long getFirstValue() {
		return this.secondValue;
	}

	public void setFirstValue(long paramLong) {
		this.secondValue = paramLong;
	}

	public long getSecondValue() {
		return this.firstValue;
	}

	public void setSecondValue(long paramLong) {
		this.firstValue = paramLong;
	}
}
