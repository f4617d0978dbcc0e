/*
 * Receives push broadcasts from GodSDK and handles two actions, but only after the context's
 * package matches the running game activity's package. Raw-data pushes are only logged.
 * Registration-ID broadcasts record the push name and ID in GeTuiHelper without calling Lua, and
 * persist the ID to shared preferences. Any exception inside is printed and swallowed.
 */
package com.lanveria.entity.godsdk.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.godsdk.core.GodSDK;

public class GeTuiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The null guard keeps later calls off a missing context or intent and skips intents that
		// have no action.
		if (context == null || intent == null || null == intent.getAction()) {
            return ;
        }
		try {
			
			 String ownPackageName = context.getPackageName();//发送者包名
	         GodSDK.getInstance().getDebugger().i("godsdkHelper senderPakckageName" + ownPackageName);
	         
	         // If GameActivity.mActivity is null here, the resulting exception is caught below and
	         // the broadcast is dropped.
	         if (!ownPackageName.equals(GameActivity.mActivity.getPackageName())) { //判断接收者和发送者包，是否匹配
	        	 return ;
			 }
	         
	         String broadcastAction = intent.getAction();
	         GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: broadcastAction="+broadcastAction);
	         
	         Bundle bundle = intent.getExtras();
	         if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA".equals(broadcastAction)) {
	             // If the intent carries no extras, bundle is null and the exception is caught
	             // below.
	             String rawData = bundle.getString("rawData");  //通知的内容
	             GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: rawDate=" + rawData);
	             
	             
	         } else if ("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID".equals(broadcastAction)) {
	         	//获取推送名
	         	String pushName = bundle.getString("pushName");
	         	//推送Id
	 			String getuiClientId = bundle.getString("registrationId");
	 			
	 			GodSDK.getInstance().getDebugger().i("----->godsdkHelper onReceive: getuiClientId= " + getuiClientId+",pushName:"+pushName);
	 			
	 			// Passing false stores the ID in the helper's map without notifying Lua; Lua
	 			// receives it later through getCurrentGetuiClientIdForLua.
	 			GeTuiHelper.getGetuiClientIdForLua(pushName, getuiClientId, false);
	 			GeTuiHelper.saveLastClientId(context, getuiClientId);
	         }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
