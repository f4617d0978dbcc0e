package com.lanveria.customer.service.client.mqttv3;

/**
 * A failure to persist a message.
 */
public class MqttPersistenceException extends MqttException {

	public MqttPersistenceException(int reasonCode, Throwable cause) {
		// Reason code and cause go unchanged to MqttException.
		super(reasonCode, cause);
	}
}
