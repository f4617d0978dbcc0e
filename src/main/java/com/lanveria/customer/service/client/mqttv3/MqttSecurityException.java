package com.lanveria.customer.service.client.mqttv3;

/**
 * The server refused the client's credentials.
 */
public class MqttSecurityException extends MqttException {

	public MqttSecurityException(int reasonCode, Throwable cause) {
		// Reason code and cause go unchanged to MqttException.
		super(reasonCode, cause);
	}
}
