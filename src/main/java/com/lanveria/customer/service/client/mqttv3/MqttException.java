package com.lanveria.customer.service.client.mqttv3;

/**
 * A failed MQTT operation, with the reason code of the transport underneath.
 */
public class MqttException extends org.eclipse.paho.client.mqttv3.MqttException {

	public MqttException(int reasonCode, Throwable cause) {
		// Reason code and cause go unchanged to Paho's MqttException.
		super(reasonCode, cause);
	}
}
