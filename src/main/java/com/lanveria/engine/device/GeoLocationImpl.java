package com.lanveria.engine.device;

/**
 * Location service of the device layer; it keeps no state, so init has nothing to prepare.
 */
public class GeoLocationImpl {
	/**
	 * Calling it any number of times, or never, has no effect.
	 */
	public static void init() {
	}
}
