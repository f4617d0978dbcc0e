package com.lanveria.engine.device;

/**
 * Memory service of the device layer; the figures are read on demand by Device, so init has
 * nothing to prepare.
 */
public class MemoryInfoImpl {
	/**
	 * Calling it any number of times, or never, has no effect.
	 */
	public static void init() {
	}
}
