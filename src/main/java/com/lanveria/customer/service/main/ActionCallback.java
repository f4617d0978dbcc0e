package com.lanveria.customer.service.main;

import android.content.Context;
import android.widget.Toast;

import com.lanveria.customer.service.client.mqttv3.IMqttActionListener;
import com.lanveria.customer.service.client.mqttv3.IMqttToken;

/**
 * Handles call backs from the MQTT Client
 *
 */
public class ActionCallback implements IMqttActionListener {

	/**
	 * The {@link Context} used to look up the connection and show messages
	 */
	private Context context;
	
	/**
	 * The action being tracked with this instance. Can be one ActionType : 
	 * {@link ActionType#CONNECT}, {@link ActionType#DISCONNECT},
	 * {@link ActionType#SUBSCRIBE}, {@link ActionType#PUBLISH}
	 */
	private ActionType action; 
	
	/**
	 * The clientHandle for the Connection associated with this token.
	 * This handle is used to look up the connection in the
	 * {@link ConnectionManager} 
	 */
	private String clientHandle;

	/**
	 * General constructor, the resulting object will handle the 
	 * CONNECT, DISCONNECT, PUBLISH and SUBSCRIBE events.
	 * 
	 * @param context
	 * @param action
	 * @param clientHandle
	 * @param additionalArgs
	 */
	public ActionCallback(Context context, ActionType action, String clientHandle,
			String...additionalArgs) {
		
		// additionalArgs is accepted but not stored; only these three values are kept.
		this.context = context;
		this.action = action;
		this.clientHandle = clientHandle; 
	}

	/**
	 * @see IMqttActionListener#onSuccess(IMqttToken)
	 */
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		// CONNECT and DISCONNECT look up the connection by clientHandle and use it directly, so the
		// handle must already be registered with ConnectionManager.
		switch (action) {
			case CONNECT :
				onConnected();
				break;
			case DISCONNECT :
				onDisconnected();
				break;
			case SUBSCRIBE :
			case PUBLISH :
				break;
		
		}
		onSuccess();
	}

	/**
	 * Hook for a successful action, after the connection's state is updated.
	 */
	public void onSuccess() {
	}

	/**
	 * Hook for a failed action.
	 */
	public void onFailure(Throwable exception) {
	}
	
	
	public void notifyPublishFailed() {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
		String actionTaken = "publish Failed - an error occured";
		c.log(actionTaken);
		MessageToastUtil.show(context, actionTaken, Toast.LENGTH_SHORT);
	}
	
	public void notifySubscribeFailed() {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
		String actionTaken = "subscribe Failed - an error occured";
		c.log(actionTaken);
		MessageToastUtil.show(context, actionTaken, Toast.LENGTH_SHORT);
	}

	
	public void onDisconnected() {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);	
		c.setStatus(MqttConnection.ConnectionState.DISCONNECTED);
		String actionTaken = "Disconnected";
		c.log(actionTaken);
	}
	
	/**
	 * Setting CONNECTED makes isConnected() true and notifies the connection's listeners.
	 */
	public void onConnected() {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);	
		c.setStatus(MqttConnection.ConnectionState.CONNECTED);
		c.log("Client Connected");
		
	}


	public void onPublishError(Throwable exception) {
	}
	
	
	public void onSubscribeError(Throwable exception) {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
		String actionTaken = "Subscribe failed";
		c.log(actionTaken);
		MessageToastUtil.show(context, actionTaken, Toast.LENGTH_SHORT);
	}
	
	
	/**
	 * A failed disconnect still records DISCONNECTED, so listeners see the same state as after a
	 * successful one.
	 */
	public void onDisconnectError(Throwable exception) {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
		c.setStatus(MqttConnection.ConnectionState.DISCONNECTED);
		String actionTaken = "Disconnect Failed - an error occured";
		c.log(actionTaken);
	}
	
	/**
	 * A failed connect goes to ERROR rather than DISCONNECTED, so listeners can tell it apart from
	 * a normal disconnect.
	 */
	public void onConnectError(Throwable exception) {
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);
		c.setStatus(MqttConnection.ConnectionState.ERROR);
		String actionTaken = "Client failed to connect";
		c.log(actionTaken);
	}
	
	


	/**
	 * @see IMqttActionListener#onFailure(IMqttToken, Throwable)
	 */
	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		onFailure(exception);
		// An unknown handle yields null, and then the failure is dropped without any status
		// change, log or toast.
		MqttConnection c = ConnectionManager.getInstance(context).getConnection(clientHandle);

		if (c==null) {
			return;
		}
		switch (action) {
			case CONNECT :
				onConnectError(exception);
				break;
			case DISCONNECT :
				onDisconnectError(exception);
				break;
			case SUBSCRIBE :
				onSubscribeError(exception);
				break;
			case PUBLISH :
				onPublishError(exception);
				break;
		}
	}

	
	/**
	 * Each callback tracks exactly one action type, fixed when it is constructed.
	 */
	public enum ActionType {
		CONNECT,
		DISCONNECT,
		SUBSCRIBE,
		PUBLISH
	}
}
