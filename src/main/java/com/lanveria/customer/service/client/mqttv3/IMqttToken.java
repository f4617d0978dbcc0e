package com.lanveria.customer.service.client.mqttv3;

/**
 * Tracks one asynchronous MQTT action.
 */
public interface IMqttToken {
}
