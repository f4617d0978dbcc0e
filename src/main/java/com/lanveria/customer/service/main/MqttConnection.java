package com.lanveria.customer.service.main;

import android.content.Context;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.client.mqttv3.MqttConnectOptions;
import com.lanveria.customer.service.service.MqttAndroidClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A class to hold basic configuration details for connecting to an MQTT server
 * 
 *
 */
public class MqttConnection {

	/*
	 * The client handle for the connection, built from the server URI and
	 * the client id.
	 */
	private String handle = null;

	/*
	 * The client id used to uniquely identify the client to the server.
	 */
	private String clientId = null;

	/*
	 * the Hostname of the MQTT server to connect to
	 */
	private String host = null;

	/*
	 * the Port to be used on the MQTT connection
	 */
	private int port = 0;

	/*
	 * The current state of the connection
	 */
	private ConnectionState status = ConnectionState.NONE;
	

	/*
	 * A client used to manage the connection to the MQTT server
	 */
	private MqttAndroidClient client = null;

	/*
	 * Connection options 
	 */
	private MqttConnectOptions connectOptions;

	
	/*
	 * Listeners
	 */
	private ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	private Context context = null;
	

	/* 是否开启SSL
	 * 0: false（默认）
	 * 1: true
	 * */
	private boolean ssl = false;
	
	/**
	 * Creates a connection with the given handle, client and SSL setting
	 * 
	 * @param handle
	 * @param clientId
	 * @param host
	 * @param port
	 * @param context
	 * @param client
	 * @param ssl
	 */
	public MqttConnection(String handle, String clientId, String host, int port, Context context,
			MqttAndroidClient client, boolean ssl) {
		this.handle = handle;
		this.clientId = clientId;
		this.host = host;
		this.port = port;
		this.context = context;
		this.client = client;
		this.ssl = ssl;
		// Any listeners added before this point would be discarded here.
		this.listeners = new ArrayList<PropertyChangeListener>();
		StringBuffer buff = new StringBuffer();
		buff.append("Client: ");
		buff.append(this.clientId);
		buff.append(" created");
		
		// Calls the overridable log() from the constructor, before construction has finished.
		log(buff.toString());
	}
	
	/**
	 * 
	 * Creates a new client connection definition
	 * 
	 */
	public static MqttConnection create(String _clientId, String _host, int _port,
			Context context, boolean ssl) {
		String uri;
		String _handle;
		if (ssl){
			uri = "ssl://" + _host + ":" + _port;
			_handle = uri+_clientId;
		} else { 
			uri = "tcp://" + _host + ":" + _port;
			_handle = uri+_clientId;
		}
		// The client is built from the URI without the client id; the handle itself is never
		// passed to it.
		MqttAndroidClient client = new MqttAndroidClient(context, uri, _clientId);
		
		return new MqttConnection(_handle, _clientId, _host, _port, context, client, ssl);
	}
	
	/**
	 * Logging hook; messages are currently discarded
	 * 
	 * @param message
	 */
	public void log(String message) {
		
	}

	/**
	 * Return the client handle to which this connection relates
	 * 
	 * @return
	 */
	public String getHandle() {
		return handle;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Accepts an id for this connection; the id is not stored
	 * 
	 * @param l
	 */
	public void setId(long l) {

	}

	/**
	 * Return the connected state of this connection
	 * 
	 * @return
	 */
	public boolean isConnected() {
		// Only CONNECTED counts as connected; CONNECTING and DISCONNECTING return false.
		if (this.status == ConnectionState.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the new status of this connection
	 * 
	 * @param conStatus
	 */
	public void setStatus(ConnectionState conStatus) {
		this.status = conStatus;
		// The event carries null old and new values, so listeners must read the status from the
		// source. Listeners run synchronously on the calling thread.
		firePropertyChange(new PropertyChangeEvent(this, "connectionStatus", null, null));
	}

	
	/**
	 * The state of the connection itself. Indicates whether we are just
	 * starting up and have made no connection, attempting to connect, 
	 * connected, unable to connect , attempting to disconnect, or disconnected
	 * 
	 */
	public enum ConnectionState {
		CONNECTING, 
		CONNECTED, 
		DISCONNECTING, 
		DISCONNECTED, 
		ERROR, 
		NONE,
	}
	
	/**
	 * Handle some textual output of this class.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.clientId);
		sb.append("\n ");
		// Every state maps to a string resource, so context must be non-null here.
		switch (this.status) {
			case CONNECTED :
				sb.append(context.getString(R.string.lanveria_kefu_connectedto));
				break;
			case DISCONNECTED :
				sb.append(context.getString(R.string.lanveria_kefu_disconnected));
				break;
			case NONE :
				sb.append(context.getString(R.string.lanveria_kefu_no_status));
				break;
			case CONNECTING :
				sb.append(context.getString(R.string.lanveria_kefu_connecting));
				break;
			case DISCONNECTING :
				sb.append(context.getString(R.string.lanveria_kefu_disconnecting));
				break;
			case ERROR :
				sb.append(context.getString(R.string.lanveria_kefu_connectionError));
				break;
		
		}
		sb.append(" ");
		sb.append(this.host);
		return sb.toString();
	}

	/**
	 * Compare one MqttConnection object to another.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MqttConnection)) {
			return false;
		}
		MqttConnection c = (MqttConnection) o;
		
		// Equality depends only on the handle, so two connections with the same URI and client id
		// are equal whatever their status.
		return this.handle.equals(c.handle);
		

	}

	/**
	 * Return the host name of the MQTT Server that this client connects to
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}
	

	/**
	 * Return the client associated with this connection
	 * 
	 * @return
	 */
	public MqttAndroidClient getClient() {
		return client;
	}

	public void setConnectOptions(MqttConnectOptions options) {
		this.connectOptions = options;
	}
	
	/**
	 * @return Connect Options
	 */
	public MqttConnectOptions getConnectOptions() {
		return this.connectOptions;
	}
	
	/**
	 * Add a new listener for changes to this MqttConnection object 
	 * 
	 * @param listener
	 */
	public void addListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Notify any listeners of a change to this object
	 * 
	 * @param event
	 */
	private void firePropertyChange(PropertyChangeEvent event) {
		// Adding a listener from inside a callback makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (Iterator<PropertyChangeListener> it = listeners.iterator(); it.hasNext();) {
			PropertyChangeListener l = it.next();
			l.propertyChange(event);
		}
	}
	
	public int getPort(){
		return this.port;
	}
	
	/**
	 * Exposes the flag as 1 for SSL and 0 for plain TCP.
	 */
	public int getSsl(){
		//0: false(默认)，1: true
		return ssl?1:0;
	}
	
}
