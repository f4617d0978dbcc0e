/*
 * A singleton bridge to the customer-service library's manager. setEnvParams installs one shared
 * callback and passes merged JSON; enterChat passes the game's JSON with the same callback. That
 * callback reposts each library event to the main thread and reads the listener only at that
 * point, so events that arrive while no listener is set are dropped.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.customer.service.main.LanveriaCustomerServiceCallBack;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer service: hands on to the customer-service library and reports its events to the
 * CServiceListener.
 */
public class GodSDKCService {
	private static GodSDKCService instance;
	private CServiceListener cServiceListener;

	/**
	 * The extras passed to the listener are always "", and onError receives the message both in
	 * the status and as extras.
	 */
	private final LanveriaCustomerServiceCallBack callBack = new LanveriaCustomerServiceCallBack() {
		public void onError(final int code, final String msg) {
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					if (cServiceListener == null) return;
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(code);
					status.setMsg(msg);
					cServiceListener.onError(status, msg);
				}
			});
		}

		public void onGetUnreadMsgNum(final int msgNum) {
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					if (cServiceListener != null) cServiceListener.onGetUnreadMsgNum(msgNum, "");
				}
			});
		}

		public void onGetDynamicInfo(final String dynamicInfo) {
			GodSDK.runOnMainThread(new Runnable() {
				public void run() {
					if (cServiceListener != null) cServiceListener.onGetDynamicInfo(dynamicInfo, "");
				}
			});
		}
	};

	public static synchronized GodSDKCService getInstance() {
		if (instance == null) {
			instance = new GodSDKCService();
		}
		return instance;
	}

	public void setCServiceListener(CServiceListener listener) {
		cServiceListener = listener;
	}

	public void setDebugMode(boolean debug) {
		GodSDK.getInstance().setDebugMode(debug);
	}

	/**
	 * The game's ids, with the environment the library reads (model, ssl, abroad) taken from the
	 * "cservice" object of the SDK's configuration.
	 */
	public void setEnvParams(Activity activity, String json, String pluginTag) {
		LanveriaCustomerServiceManager manager = LanveriaCustomerServiceManager.getInstance();
		manager.setLanveriaCustomerServiceCallBack(callBack);
		try {
			JSONObject env = new JSONObject(json);
			JSONObject configured = GodSDK.readConfig(activity).optJSONObject("cservice");
			for (Iterator<String> it = configured == null ? null : configured.keys(); it != null && it.hasNext(); ) {
				String key = it.next();
				// Configured keys overwrite the game's keys of the same name: for example, game
				// {"ssl":false} with config {"ssl":true} sends {"ssl":true}.
				env.put(key, configured.get(key));
			}
			manager.setEnvParams(activity, env.toString());
		} catch (JSONException e) {
			// Bad game JSON is reported as code -1 through the same main-thread path, and the
			// library is not called.
			callBack.onError(-1, "bad env params: " + e.getMessage());
		}
	}

	public void enterChat(Activity activity, String json, String pluginTag) {
		LanveriaCustomerServiceManager.getInstance().enterChat(activity, json, callBack);
	}
}
