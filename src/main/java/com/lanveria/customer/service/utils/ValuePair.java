/*
 * Holds two long values with plain getters and setters. Both start at zero, and no rule links
 * them.
 */
package com.lanveria.customer.service.utils;

public class ValuePair {
	private long secondValue;
	private long firstValue;

	public long getFirstValue() {
		return this.firstValue;
	}

	public void setFirstValue(long firstValue) {
		this.firstValue = firstValue;
	}

	public long getSecondValue() {
		return this.secondValue;
	}

	public void setSecondValue(long secondValue) {
		this.secondValue = secondValue;
	}
}
