/*
 * Stores MQTT connections as one JSON string per key in the private preferences file
 * "lanveria_kefu_connections". saveConnection writes clientId, host, port and ssl under the
 * connection's handle. loadConnections reads every entry back and rebuilds each one through
 * MqttConnection.create. If any entry fails to parse or build, the whole load stops with a
 * ServiceException.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the connections of {@link ConnectionManager} (client id, host, port, ssl) in the
 * preferences, keyed by their handle.
 */
public class ConnectionStore {

	private final SharedPreferences prefs;

	public ConnectionStore(Context context) {
		prefs = context.getSharedPreferences("lanveria_kefu_connections", Context.MODE_PRIVATE);
	}

	public List<MqttConnection> loadConnections(Context context) throws ServiceException {
		List<MqttConnection> list = new ArrayList<MqttConnection>();
		// The map from getAll promises no order, so the list order is arbitrary.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			try {
				// String.valueOf turns any non-string value into text; anything that isn't a JSON
				// object fails here.
				JSONObject json = new JSONObject(String.valueOf(e.getValue()));
				// ssl is read as an int, and only 1 counts as on.
				list.add(MqttConnection.create(json.getString("clientId"), json.getString("host"),
						json.getInt("port"), context, json.getInt("ssl") == 1));
			} catch (Exception ex) {
				// The message carries the key and the cause's text, but the cause itself is not
				// chained.
				throw new ServiceException("can't load connection " + e.getKey() + ": " + ex);
			}
		}
		return list;
	}

	public void saveConnection(MqttConnection connection) throws ServiceException {
		try {
			JSONObject json = new JSONObject().put("clientId", connection.getClientId())
					.put("host", connection.getHost()).put("port", connection.getPort())
					.put("ssl", connection.getSsl());
			// apply writes asynchronously; saving a second connection under the same handle
			// replaces the first.
			prefs.edit().putString(connection.getHandle(), json.toString()).apply();
		} catch (Exception e) {
			throw new ServiceException("can't save connection " + connection.getHandle() + ": " + e);
		}
	}
}
