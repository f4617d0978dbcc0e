package com.lanveria.customer.service.client.mqttv3;

/**
 * Options of a connection: those of the Paho client underneath.
 */
public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
}
