/*
 * Keeps one lazily created registry of MQTT connections keyed by handle, first filled from a
 * ConnectionStore. getConnection only reads the in-memory map and returns null for an unknown
 * handle. addConnection updates the map before asking the store to save, so a failed save, which
 * only prints a stack trace, still leaves the connection registered.
 */
package com.lanveria.customer.service.main;

import android.content.Context;

import com.lanveria.customer.service.service.MqttAndroidClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages all MQTT Connections 
 * 
 *
 */
public class ConnectionManager {
	
	private static ConnectionManager instance = null;

	private HashMap<String, MqttConnection> connections = null;

	private ConnectionStore store = null;

	private ConnectionManager(Context context) {
		
		connections = new HashMap<String, MqttConnection>();
		store = new ConnectionStore(context);
		// If loading fails, the trace is printed and the manager starts with an empty map.
		try {
			//  Load the saved connections, keyed by handle.
			List<MqttConnection> savedList = store.loadConnections(context);
			for (MqttConnection c : savedList) {
				connections.put(c.getHandle(), c);
			}
		}
		catch (ServiceException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Only the first call's Context is used; later calls return the same instance for any context
	 * passed.
	 */
	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context);
		} 
		return instance;
	}

	public MqttConnection getConnection(String handle) {
		return connections.get(handle);
	}

	public void addConnection(MqttConnection connection) {
		connections.put(connection.getHandle(), connection);
		try {
			store.saveConnection(connection);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	public MqttAndroidClient createClient(Context context, String url, String clientId) {
		return new MqttAndroidClient(context, url, clientId);
		
	}

	public Map<String, MqttConnection> getConnections() {
		return connections;
	}

	public static void setInstance(ConnectionManager instance) {
		ConnectionManager.instance = instance;
	}
}
