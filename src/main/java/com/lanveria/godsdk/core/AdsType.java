package com.lanveria.godsdk.core;

/**
 * Ad kinds. getType() is the code the game sends as ad_type.
 */
public enum AdsType {
	/**
	 * The codes skip 1 and 2, so send getType() as ad_type, never ordinal().
	 */
	AD_TYPE_BANNER(0), AD_TYPE_REWARD_VIDEO(3), AD_TYPE_NATIVE(4), AD_TYPE_NATIVE_BANNER(5);

	private final int type;

	AdsType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
