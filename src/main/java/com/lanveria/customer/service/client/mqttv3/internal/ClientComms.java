package com.lanveria.customer.service.client.mqttv3.internal;

/**
 * The client's link to the server, as handed to a {@link com.lanveria.customer.service.client.mqttv3.MqttPingSender}.
 */
public class ClientComms {
}
