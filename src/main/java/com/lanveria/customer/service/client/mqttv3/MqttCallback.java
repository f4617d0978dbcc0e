package com.lanveria.customer.service.client.mqttv3;

/**
 * Receives the events of a client: lost connection, arrived message, completed delivery.
 */
public interface MqttCallback {

	public void connectionLost(Throwable cause);

	public void messageArrived(String topic, MqttMessage message) throws Exception;

	/**
	 * Called once the delivery of a published message completes.
	 */
	public void deliveryComplete(IMqttDeliveryToken token);
}
