/*
 * Contract for an MQTT ping sender that receives its ClientComms through init, then starts,
 * schedules pings with millisecond delays, and stops.
 */
package com.lanveria.customer.service.client.mqttv3;

import com.lanveria.customer.service.client.mqttv3.internal.ClientComms;

public interface MqttPingSender {

	public void init(ClientComms comms);

	public void start();

	//停止ping
	public void stop();

	//安排一个PingReq，晚一点或在给定的时间内。

	public void schedule(long delayInMilliseconds);

}
