package com.lanveria.customer.service.service;

/**
 * Receives the log lines of an {@link MqttAndroidClient}.
 */
public interface LogWriter {

	/**
	 * Called on Paho's threads as well as the caller's, not only the main thread.
	 */
	public void info(String tag, String msg);

	public void error(String tag, String msg);

	public void error(String tag, String msg, Exception e);
}
