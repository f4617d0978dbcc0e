package com.lanveria.customer.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanveria.customer.service.MainThread;
import com.lanveria.customer.service.client.mqttv3.IMqttActionListener;
import com.lanveria.customer.service.client.mqttv3.IMqttDeliveryToken;
import com.lanveria.customer.service.client.mqttv3.IMqttToken;
import com.lanveria.customer.service.client.mqttv3.MqttCallback;
import com.lanveria.customer.service.client.mqttv3.MqttConnectOptions;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.domain.BoyimProto;
import com.lanveria.customer.service.main.ActionCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import csbackend.Broker;

@RunWith(RobolectricTestRunner.class)
public class MqttAndroidClientTest {

	@BeforeClass
	public static void startBroker() throws Exception {
		Broker.start();
	}

	/** Counts the successes of an action and checks they arrive on the main thread. */
	static class Done implements IMqttActionListener {
		int successes;
		Throwable failure;

		@Override
		public void onSuccess(IMqttToken token) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			successes++;
		}

		@Override
		public void onFailure(IMqttToken token, Throwable exception) {
			failure = exception;
		}
	}

	@Test
	public void publishedChatMessageArrivesAsTheAppsMessageAndMarksThePublishSent() throws Exception {
		final List<String> topics = new ArrayList<>();
		final List<MqttMessage> messages = new ArrayList<>();
		MqttAndroidClient client = new MqttAndroidClient(RuntimeEnvironment.getApplication(), "tcp://127.0.0.1:" + Broker.PORT, "1/13/station-a");
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				topics.add(topic);
				messages.add(message);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		options.setWill("1/13/station-a/act/logout", new byte[]{1}, 1, false);
		Done connected = new Done();
		client.connect(options, null, connected);
		MainThread.await("connect", () -> connected.successes == 1 || connected.failure != null);
		assertEquals(null, connected.failure);

		Done subscribed = new Done();
		client.subscribe("1/13/station-a/msg/+", 1, null, subscribed);
		MainThread.await("subscribe", () -> subscribed.successes == 1);

		final boolean[] sent = new boolean[1];
		ActionCallback publishCallback = new ActionCallback(RuntimeEnvironment.getApplication(), ActionCallback.ActionType.PUBLISH, "handle") {
			@Override
			public void onSuccess() {
				sent[0] = true;
			}
		};
		BoyimProto.ChatMessage chat = BoyimProto.ChatMessage.newBuilder().setSeqId(42L).setType("1").setMsg("hello").setSessionId("s1").build();
		MqttMessage out = new MqttMessage(chat.toByteArray());
		client.publish("1/13/station-a/msg/chat", out, null, publishCallback);

		MainThread.await("the published message", () -> sent[0] && messages.size() == 1);
		assertEquals("1/13/station-a/msg/chat", topics.get(0));
		BoyimProto.ChatMessage received = BoyimProto.ChatMessage.parseFrom(messages.get(0).getPayload());
		assertEquals("hello", received.getMsg());
		assertEquals(42L, received.getSeqId());
		assertEquals(1, messages.get(0).getQos());

		Done disconnected = new Done();
		client.disconnect(null, disconnected);
		MainThread.await("disconnect", () -> disconnected.successes == 1);
	}
}
