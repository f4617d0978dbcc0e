/*
 * Keeps push client IDs in static state. clientIdMap holds the latest ID per push name for later
 * delivery to Lua, and currentClientID holds one ID restored from shared preferences.
 * getGetuiClientIdForLua records an entry and, when asked, posts a Lua event carrying pushName and
 * clientId as JSON. saveLastClientId and loadLastClientId persist and restore the last ID under a
 * fixed key.
 */
package com.lanveria.entity.godsdk.getui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class GeTuiHelper {
	
	/**
	 * The preferences file name is the lower-cased simple class name, and this same String object
	 * serves as the lock guarding currentClientID.
	 */
	private static final String PREFERENCE_NAME = GeTuiHelper.class.getSimpleName().toLowerCase();
	private static final String KEY_CLIENT_ID = "last_client_id";
	private static String currentClientID = null;
	private static Map<String, String> clientIdMap = new HashMap<String, String>();
	
	public static String getCurrentClientId(){
		synchronized(PREFERENCE_NAME) {
			return currentClientID;
		}
	}
	
	public static void setCurrentClientId(String clientId){
		synchronized(PREFERENCE_NAME) {
			// Null or empty IDs are ignored, so this setter never clears a stored value.
			if(TextUtils.isEmpty(clientId)) {
				return;
			}
			currentClientID = clientId;
		}
	}
	/**
	 * 把map集合中每个推送的推送id通知lua
	 */
	public static void getCurrentGetuiClientIdForLua(){
		
		for (Map.Entry<String, String> entry : clientIdMap.entrySet()) {
			getGetuiClientIdForLua(entry.getKey(), entry.getValue(),true);
		}
	}
	
	
	public static void getGetuiClientIdForLua(final String pushName,final String clientId, boolean isCallLua){

		GodSDK.getInstance().getDebugger().i("----->godsdkHelper pushName:" + pushName +"clientId "+clientId); 
		Log.v("pushdebug33", "nimei");
		// Returns only when both values are empty; if just one is empty the entry is still stored,
		// for example a null pushName becomes a null key.
		if(TextUtils.isEmpty(clientId) && TextUtils.isEmpty(pushName)) {
			GodSDK.getInstance().getDebugger().i("----->luan_pao");
			return;
		}
		
		// A repeated pushName replaces the earlier ID, so each name delivers only its latest ID.
		clientIdMap.put(pushName, clientId);
		
		if (!isCallLua) {
			return ;
	    }
		try {
			// Exceptions while posting are swallowed; the entry is already in the map and can be
			// replayed later.
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("pushName", pushName);
					paramsMap.put("clientId", clientId);
					String str = (new JsonUtil(paramsMap)).toString();
					HandlerManager.getHandlerManager().luaCallEvent("getGetuiClientIdForLua", str);
					GodSDK.getInstance().getDebugger().i("----->godsdkHelper getGetuiClientIdForLua");
				}
			});
		} catch (Exception e) { }
		
	}
	
	public static void saveLastClientId(Context context, String clientId) {
		if(TextUtils.isEmpty(clientId)) {
			return;
		}
		
		try {
			SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_CLIENT_ID, clientId);
			// commit writes synchronously, and its boolean result is not checked.
			editor.commit();
		}catch(Exception e) {}
	}
	
	public static void loadLastClientId(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String lastClientId = sp.getString(KEY_CLIENT_ID, "");
		// A missing key yields "", which leaves currentClientID unchanged.
		if(TextUtils.isEmpty(lastClientId)) {
			return;
		}
		setCurrentClientId(lastClientId);
	}
}
