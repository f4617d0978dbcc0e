/*
 * Wraps Paho's MqttAsyncClient behind the app's mqttv3 types. Each operation forwards to Paho,
 * turns Paho's checked exception into the app's MqttException and returns the shared TOKEN. wrap
 * and setCallback's adapter move every Paho callback onto the main looper with a posted Runnable;
 * when a LogWriter is set, failures are logged first on Paho's thread. connect stores its
 * arguments so that reconnect can repeat it.
 */
package com.lanveria.customer.service.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanveria.customer.service.client.mqttv3.IMqttActionListener;
import com.lanveria.customer.service.client.mqttv3.IMqttDeliveryToken;
import com.lanveria.customer.service.client.mqttv3.IMqttToken;
import com.lanveria.customer.service.client.mqttv3.MqttCallback;
import com.lanveria.customer.service.client.mqttv3.MqttConnectOptions;
import com.lanveria.customer.service.client.mqttv3.MqttException;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.client.mqttv3.MqttSecurityException;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * An MQTT client for the app: the transport is Paho's MqttAsyncClient, and every callback and
 * action result is handed to the main thread, where the handlers touch views.
 */
public class MqttAndroidClient {

	private static final String TAG = "MqttAndroidClient";
	/**
	 * Every callback is posted here, so listeners run on the main thread in the order Paho
	 * delivered them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MqttAsyncClient client;
	private LogWriter logWriter;
	private MqttConnectOptions connectOptions;
	private Object connectContext;
	private IMqttActionListener connectListener;

	public MqttAndroidClient(Context context, String serverUri, String clientId) {
		try {
			// MemoryPersistence keeps in-flight QoS state in memory only, so that state does not
			// outlive the process.
			client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			// Rethrown unchecked with Paho's exception as the cause, so the constructor declares
			// no checked exception.
			throw new IllegalArgumentException(e);
		}
	}

	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
		// Stored before the call, so reconnect repeats even a connect that threw.
		connectOptions = options;
		connectContext = userContext;
		connectListener = callback;
		log("connect " + client.getServerURI() + " as " + client.getClientId());
		try {
			client.connect(options, userContext, wrap(callback));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
		return TOKEN;
	}

	/** Connects again with the options and listener of the last connect. */
	public void reconnect() throws MqttException {
		// reconnect depends on an earlier connect having set these three fields.
		connect(connectOptions, connectContext, connectListener);
	}

	public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
		try {
			client.subscribe(topic, qos, userContext, wrap(callback));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
		return TOKEN;
	}

	public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext, IMqttActionListener callback) throws MqttException {
		try {
			// Only the payload, QoS and retained flag go to Paho; the dup flag is not passed.
			client.publish(topic, message.getPayload(), message.getQos(), message.isRetained(), userContext, wrap(callback));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
		return TOKEN;
	}

	public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
		try {
			client.disconnect(userContext, wrap(callback));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw convert(e);
		}
		return TOKEN;
	}

	public void setCallback(final MqttCallback callback) {
		// A null callback clears Paho's callback instead of installing an adapter with nothing to
		// forward to.
		client.setCallback(callback == null ? null : new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(final Throwable cause) {
				if (logWriter != null) {
					// Logged on Paho's thread before the post, so the entry is written even while
					// the main thread is busy.
					logWriter.error(TAG, "connection lost: " + cause);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.connectionLost(cause);
					}
				});
			}

			@Override
			public void messageArrived(final String topic, org.eclipse.paho.client.mqttv3.MqttMessage received) {
				// The fields are copied into the app's message before posting, so the handler
				// never receives Paho's object.
				final MqttMessage message = new MqttMessage(received.getPayload());
				message.setQos(received.getQos());
				message.setRetained(received.isRetained());
				message.setDup(received.isDuplicate());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// An exception from the handler is caught and logged inside the Runnable,
						// where it would otherwise be thrown on the main thread.
						try {
							callback.messageArrived(topic, message);
						} catch (Exception e) {
							if (logWriter != null) {
								logWriter.error(TAG, "messageArrived on " + topic, e);
							}
						}
					}
				});
			}

			@Override
			public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The handler gets TOKEN, not Paho's token, so it can't tell which publish
						// has completed.
						callback.deliveryComplete(TOKEN);
					}
				});
			}
		});
	}

	public void setLogWriter(LogWriter writer) {
		logWriter = writer;
	}

	private void log(String msg) {
		if (logWriter != null) {
			logWriter.info(TAG, msg);
		}
	}

	private org.eclipse.paho.client.mqttv3.IMqttActionListener wrap(final IMqttActionListener listener) {
		if (listener == null) {
			// Null tells Paho that no listener is wanted, so the action completes without any post
			// to the main thread.
			return null;
		}
		return new org.eclipse.paho.client.mqttv3.IMqttActionListener() {
			@Override
			public void onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken token) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(TOKEN);
					}
				});
			}

			@Override
			public void onFailure(org.eclipse.paho.client.mqttv3.IMqttToken token, final Throwable exception) {
				if (logWriter != null) {
					logWriter.error(TAG, "action failed: " + exception);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFailure(TOKEN, exception);
					}
				});
			}
		};
	}

	private static MqttException convert(org.eclipse.paho.client.mqttv3.MqttException e) {
		if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
			// Keeping the security subclass lets callers catch MqttSecurityException on its own.
			// The reason code carries over in both cases.
			return new MqttSecurityException(e.getReasonCode(), e);
		}
		return new MqttException(e.getReasonCode(), e);
	}

	/**
	 * One object, returned by every operation and handed to every callback; it holds no state of
	 * any action.
	 */
	private static final IMqttDeliveryToken TOKEN = new IMqttDeliveryToken() {
	};
}
