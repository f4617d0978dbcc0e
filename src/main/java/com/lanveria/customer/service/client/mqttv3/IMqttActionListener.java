package com.lanveria.customer.service.client.mqttv3;

/**
 * Gets the result of an asynchronous MQTT action (connect, subscribe, publish, disconnect).
 */
public interface IMqttActionListener {

	public void onSuccess(IMqttToken asyncActionToken);

	/**
	 * Called instead of onSuccess when the action fails; exception carries the cause.
	 */
	public void onFailure(IMqttToken asyncActionToken, Throwable exception);
}
