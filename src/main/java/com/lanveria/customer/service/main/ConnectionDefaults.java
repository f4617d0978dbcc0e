package com.lanveria.customer.service.main;

/**
 * Holder for MQTT Connection Defaults.
 * 
 *
 */

public class ConnectionDefaults {

	/**
	 * This is a separate String object, so compare it with equals() rather than ==.
	 */
	public static final String EMPTY = new String();

}
