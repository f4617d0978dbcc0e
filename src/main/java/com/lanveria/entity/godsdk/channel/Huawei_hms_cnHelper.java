/*
 * Handles channel-specific requests sent as JSON. callChannelMethod reads "method" and "param" and
 * selects login extra info, purchase consumption, order checking or SDK-init handling. Results go
 * back to Lua either through GodSDKHelper.notifyLoginResult or through a Runnable posted to the
 * Lua thread that fires a named Lua event with a JSON string. SDK init data that arrives before
 * Lua is ready is parked in AppUtil's temp data. A later "checkSDKInitStatus" request replays it,
 * and the data is then cleared.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.debug.ToastUtil;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.util.AppUtil;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Huawei_hms_cnHelper {
	
	// 单例实例，延迟创建
	public static Huawei_hms_cnHelper instance;
	
	private final String TAG = Huawei_hms_cnHelper.class.getSimpleName();
	
	private String eventId = "";
	
	private String playerId = "";
	
	public static Huawei_hms_cnHelper getInstance(){
		if (instance == null) {
			initInstance();
		}
		return instance;
	}
	
	// 双重检查锁定(可以避免非线程安全)，通过实现阻塞的方式
	private static synchronized void initInstance(){
		if (instance == null) {
			instance = new Huawei_hms_cnHelper();
		}
	}
	/**
	 * 构造方法
	 */
	public Huawei_hms_cnHelper() {
		Log.d(TAG, "Huawei_hms_cnHelper ctor");
	}
	
	private void onInitSDK(String str){
		Log.d(TAG, "onInitSDK::"+str);
		// When Lua is ready the data is checked and sent at once. Otherwise it is stored for a
		// later "checkSDKInitStatus" request, and a second early call overwrites the first stored
		// value.
		if (AppUtil.getInstance().isLUaHasInit()) {
			checkSDKInitStatus(str);
		}else{
			Log.d(TAG, "lua未初始化，先记录数据，初始化成功后再通知lua");
			AppUtil.getInstance().setTempData(str);
		}
	}
	
	/**
	 * 检查sdk初始化回调数据并通知lua
	 */
	private void checkSDKInitStatus(String str){
		
		// Empty input also covers temp data that has already been cleared, so a replay after the
		// first delivery does nothing.
		if(str == null || str.isEmpty()){
			Log.d(TAG, "notifyLuaSDKInit is null");
			return ;
		}
		Log.d(TAG, "notifyLuaSDKInit::"+str);
		try {
			int errorCode = 0;
			JSONObject jsonObject = new JSONObject(str);
			errorCode = jsonObject.optInt("errorCode", 0);
			String result = jsonObject.optString("result", "");
			// Every result value, whether or not it matches a branch, reaches notifyLua below as
			// the original string.
			if (result.equals("onSuccess")) {
			}else if(result.equals("onExit")){
			}else if (result.equals("onFailure")) {
			}
			notifyLua(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Temp data is cleared even when parsing failed, so bad init data is dropped instead of
		// being replayed.
		AppUtil.getInstance().setTempData("");
	}

	private void notifyResult(int state,String method, String param) {
		// The map is final so the Runnable can capture it. The JSON is built on the Lua thread,
		// for example state 0, method "doCheckOrder" and the result JSON as a string.
		final Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("state", state);
		paramsMap.put("method", method);
		paramsMap.put("param", param);
		Log.d(TAG,"notifyResult====" +paramsMap.toString());
		Game.mActivity.runOnLuaThread(new Runnable() {
	        @Override
	        public void run() {
	        	String str = new JsonUtil(paramsMap).toString();
	        	HandlerManager.getHandlerManager().luaCallEvent("ThirdPartySpecialCallBack", str);
	        }
        });
	}
	
	/**
	 * 购买成功，进行订单校验
	 */
	private void doCheckOrder(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("activity", Game.mActivity);
		Log.d(TAG,"doCheckOrder---1");
		
		// Success reaches Lua, with state 0, only when the status extras are non-null; a failure
		// is only logged, so Lua hears nothing in that case.
		GodSDKIAP.getInstance().callSpecialMethod("892", "doCheckOrder", paramsMap, new SpecialMethodListener() {
			
			@Override
			public void onCallFailed(CallbackStatus status, Map resultMap) {
				String msg = status.getMsg();
				Log.d(TAG, "doCheckOrder onCallFailed"+(status.getExtras() == null ? "" :status.getExtras().toString())+"--msg="+(msg == null ? "" : msg));
				
			}
			
			@Override
			public void onCallSuccess(CallbackStatus status, Map resultMap) {
				Log.d(TAG, "doCheckOrder---onCallSuccess");
				if (resultMap != null) {
					Log.d(TAG, "doCheckOrder  onCallSuccess---map" + resultMap.toString());
				}
				
				Map<String, Object> resultInfo = status.getExtras();
				if (resultInfo != null) {
					Log.d(TAG, "doCheckOrder  onCallSuccess---ret" + resultInfo.toString());
					notifyResult(0, "doCheckOrder", (new JsonUtil(resultInfo)).toString());
				}
			}
		});
	}
	
	
	/**
	 * 当消耗型计费点消耗完毕对道具发货后<br>
	 * 根据返回的inAppPurchaseData通知渠道对该订单无需再校验
	 * @param data 含inAppPurchaseData和pmode的json
	 */
	private void doConsume(String data) {
		try {
			JSONObject json = new JSONObject(data);
			Map<String, Object> paramsMap = new HashMap<String, Object>();

			String inAppPurchaseData = json.optString("inAppPurchaseData", "");
			paramsMap.put("inAppPurchaseData", inAppPurchaseData);
			paramsMap.put("activity", Game.mActivity);

			// The payment mode falls back to "892", the value that doCheckOrder always passes.
			String pMode = json.optString("pmode", "892");

			GodSDKIAP.getInstance().callSpecialMethod(pMode, "doConsume", paramsMap, new SpecialMethodListener() {

				@Override
				public void onCallFailed(CallbackStatus status, Map resultMap) {
					// Both outcomes only show a toast with the status text; nothing is sent back
					// to Lua.
					ToastUtil.getInstance().show(Game.mActivity, "onCallFailed"+status);

				}

				@Override
				public void onCallSuccess(CallbackStatus status, Map resultMap) {
					ToastUtil.getInstance().show(Game.mActivity, "onCallSuccess"+status);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 	获取玩家信息
	 */
	private void getLoginExtraInfos(String str){
		try {
			Log.d(TAG, "getLoginExtraInfos----------str="+str);
			JSONObject json = new JSONObject(str);
			String userId = json.optString("userId", "");
			String loginTag = json.optString("loginTag", "");
			// A missing userId or loginTag reports failure (state 0) with the given loginTag and
			// returns early.
			if (userId.isEmpty() || loginTag.isEmpty()) {
				Log.d(TAG, "getLoginExtraInfos----------1");
				GodSDKHelper.getInstance().notifyLoginResult(0, loginTag, null, null);
				return ;
			}else{
				Map<String, Object> result = GodSDKAccount.getInstance().getLoginExtraInfos(Game.mActivity, loginTag);
				if (result != null) {
					Log.d(TAG, "getLoginExtraInfos----------result="+result.toString());
					// Success is state 1, with the extra-info map converted to JSON. A null map
					// falls through to the generic failure below, as does a parse error.
					GodSDKHelper.getInstance().notifyLoginResult(1, loginTag, userId, new JSONObject(result).toString());
					return ;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getLoginExtraInfos----------2");
		// Shared failure path; unlike the early return above, it sends the loginTag as "".
		GodSDKHelper.getInstance().notifyLoginResult(0, "", null, null);
	}

	public void callChannelMethod(String str){
		try {
			JSONObject json = new JSONObject(str);
			String method = json.optString("method", "");
			// The "{}" default lets handlers parse their param even when it is absent; unknown
			// method names are ignored.
			String param = json.optString("param", "{}");
			if (method.equals("getLoginExtraInfos")) {
				getLoginExtraInfos(param);
			}else if (method.equals("doConsume")) {
				doConsume(param);
			}else if (method.equals("doCheckOrder")) {
				doCheckOrder();
			}else if (method.equals("onInitSDK")) {
				onInitSDK(param);
			}else if (method.equals("checkSDKInitStatus")) {
				// Replays init data that onInitSDK stored while Lua was not yet initialised.
				checkSDKInitStatus(AppUtil.getInstance().getTempData());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在lua线程上把初始化结果通知lua
	 */
	public void notifyLua(final String result){
		Game.mActivity.runOnLuaThread(new Runnable() {
	        @Override
	        public void run() {
	        	HandlerManager.getHandlerManager().luaCallEvent("ThirdPartyInitCallBack", result);
	        }
        });
	}
	
	public void onStart(){

	}

	public void onStop(){

	}
}
