package com.lanveria.engine.made;

import android.os.Message;

import java.net.HttpURLConnection;

/**
 * The engine's HTTP GET requests. A request that runs out of time is posted to the game handler
 * (what 5) with its connection, which is then closed.
 */
public class AppHttpGet {

	public static void HandleTimeout(Message msg) {
		// Any other payload, null included, is ignored.
		if (msg.obj instanceof HttpURLConnection) {
			((HttpURLConnection) msg.obj).disconnect();
		}
	}
}
