/*
 * Routes a JSON command to an ads callback. callChannelMethod reads "method" and "param" and acts
 * only on "notifyLuaDone". That handler forwards the raw param string and its "force" flag to
 * GodSDKAdsHelper only when "showAds" is true.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.debug.Log;
import com.lanveria.entity.godsdk.GodSDKAdsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAdsHelper {
	
	// 单例实例，延迟创建
	public static CallAdsHelper instance;
	
	private final String TAG = CallAdsHelper.class.getSimpleName();
	
	public static CallAdsHelper getInstance(){
		// The unlocked null check skips synchronisation once the instance exists; initInstance
		// checks again under the class lock so that racing first callers still create one object.
		if (instance == null) {
			initInstance();
		}
		return instance;
	}
	
	// 双重检查锁定(可以避免非线程安全)，通过实现阻塞的方式
	private static synchronized void initInstance(){
		if (instance == null) {
			instance = new CallAdsHelper();
		}
	}
	
	// 通知lua回调(是否显示广告由showAds决定)
	private void notifyLuaDone(String result){
		try {
			JSONObject json = new JSONObject(result);
			// Both flags default to false, so the "{}" default param only logs and forwards
			// nothing.
			boolean showAds = json.optBoolean("showAds", false);
			boolean force = json.optBoolean("force", false);
			if (showAds) {
				Log.d(TAG, "notifyLuaDone--1-str="+result);
				GodSDKAdsHelper.getInstance().notifyLuaDone(result, force);
			}else{
				Log.d(TAG, "notifyLuaDone--2-str="+result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void callChannelMethod(String str){
		try {
			Log.d(TAG, "callChannelMethod---str="+str);
			JSONObject json = new JSONObject(str);
			String method = json.optString("method", "");
			String param = json.optString("param", "{}");
			if (method.equals("notifyLuaDone")) {
				notifyLuaDone(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
