/*
 * Dispatches named calls from the game's Lua side to Android and SDK code. A Lua script stores a
 * method name in Dict under kluaCallEvent, startLuaCall reads it, and invokeMethod routes it by
 * exact string match to at most one handler. Handlers read their arguments from Dict or
 * HandlerManager.getParam. Each then answers inline (writing back to Dict or firing
 * HandlerManager.luaCallEvent), forwards a Message to the game handler through sendMessage, or
 * posts a Runnable to that handler for SDK work. A nested ContentObserver watches incoming SMS for
 * a numeric code and reports it back on the Lua thread.
 */
package com.lanveria.enginedlqp.maindevelop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.file.FileUtil;
import com.lanveria.app.file.ZipUtil;
import com.lanveria.app.sys.GameSystemInfo;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.APNUtil;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.engine.patchupdate.ApkMerge;
import com.lanveria.entity.QRUtil.QRUtil;
import com.lanveria.entity.common.FPSController;
import com.lanveria.entity.godsdk.GodSDKAdsHelper;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.godsdk.GodSDKShareHelper;
import com.lanveria.entity.godsdk.GodSDKWechatHelper;
import com.lanveria.entity.godsdk.getui.GeTuiHelper;
import com.lanveria.entity.godsdk.thirdPartyLogin.ThirdPartyLoginHandler;
import com.lanveria.entity.service.ServiceHelper;
import com.lanveria.entity.statistics.BuglyReport;
import com.lanveria.extension.Clipboard;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.ImageTools;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.JsonValidator;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.PermissionUtil;
import com.lanveria.util.SDCardUtil;
import com.lanveria.util.ScreenShotUtil;
import com.lanveria.util.ToolKit;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the SMS observer reference as instance state; the other members read and write Dict,
 * HandlerManager and Game's statics.
 */
public class LuaCallManager {

	/**
	 * Used both as the Dict table and key holding the pending method name (see startLuaCall) and
	 * as the table where getMetaData stores its answer.
	 */
	public final static String kluaCallEvent = "LuaCallEvent";//添加常量，与lua交互字段
	public static final String TAG_LOG = "LuaCallManager";
	/**
	 * At most one observer is live at a time, because registerSmsObserver always unregisters and
	 * nulls the previous one before creating a new one.
	 */
	private SmsObserver mSmsObserver = null;
	/**
	 * Lazily created on the first getInstance call and then reused for the life of the process.
	 */
	private static LuaCallManager luaCallManager;
	
	public static LuaCallManager getInstance() {
		if (luaCallManager == null) {
			luaCallManager = new LuaCallManager();
		}
		return luaCallManager;
	}
	
	/**
	 * Matches methodStr against every known name with equals, so case and spacing must match
	 * exactly; only getGeTuiToken is compared ignoring case. Unknown names, and names mapped to
	 * empty handlers, fall through silently. methodStr must not be null, since equals is called on
	 * it; startLuaCall filters null and empty first. The return value is always "", whichever
	 * branch ran.
	 */
	public String invokeMethod(final String methodStr) {
		Log.i(TAG_LOG, "LuaCallManager methodStr:" + methodStr);
		if (methodStr.equals("CloseStartScreen")) {
			CloseStartScreen();
		}
		else if (methodStr.equals("StartSystemTimer")){
			StartSystemTimer();
		}
		else if (methodStr.equals("StopSystemTimer")) {
			StopSystemTimer();
		}
		else if (methodStr.equals("getMachineId")){
			getMachineId();
		}
		else if (methodStr.equals("sendSmsByRegister")){
			sendSmsByRegister();
		}
		else if (methodStr.equals("sendSmsByGetNewPW")){
			sendSmsByGetNewPW();
		}
		else if (methodStr.equals("getPhoneInfo")) {
			getPhoneInfo();
		}
		else if (methodStr.equals("UploadHeadImage")){
			UploadHeadImage();
		}
		else if (methodStr.equals("preloadSound")){
			preloadSound();
		}
		else if (methodStr.equals("GetNetworkAvailability")){
			GetNetworkAvailability();
		}
		else if (methodStr.equals("GetNetworkActivity")){
			GetNetworkActivity();
		}
		else if (methodStr.equals("ShowLoadingScene")){
			ShowLoadingScene();
		}
		else if (methodStr.equals("HideLoadingScene")){
			HideLoadingScene();
		}
		else if (methodStr.equals("ShowLoadingDialog")){
			ShowLoadingDialog();
		}
		else if (methodStr.equals("HideLoadingDialog")){
			HideLoadingDialog();
		}
		else if (methodStr.equals("ShowToast")){ 
			ShowToast();
		}
		else if (methodStr.equals("unzipNewGames")){
			unzipNewGames();
		}
		else if (methodStr.equals("deleteUpdate")){
			deleteUpdate();
		}
		else if (methodStr.equals("isSDCardAvailable")){
			isSDCardAvailable();
		}
		else if (methodStr.equals("DeviceShake")){
			DeviceShake();
		}
		else if (methodStr.equals("downloadFile")){
			downloadFile();
		}
		else if (methodStr.equals("showDownloadFileDialog")){
			showDownloadFileDialog();
		}
		else if (methodStr.equals("closeDownloadFileDialog")){
			closeDownloadFileDialog();
		}
		else if (methodStr.equals("openSecrecy")){
			openSecrecy();
		}
		else if (methodStr.equals("closeSecrecy")){
			closeSecrecy();
		}
		else if (methodStr.equals("hideWebView")) {
			hideWebView();
		}
		else if (methodStr.equals("sendFeedbackInfo")){
			sendFeedbackInfo();
		}
		else if (methodStr.equals("openHelp")){
			openHelp();
		}
		else if (methodStr.equals("openFeedback")){
			openFeedback();
		}
		else if (methodStr.equals("sendFeedbackResult")){
			sendFeedbackResult();
		}
		else if (methodStr.equals("notifygetFeedback")){
			notifygetFeedback();
		}
		else if (methodStr.equals("closeTicketResult")){
			closeTicketResult();
		}
		else if (methodStr.equals("changeBrightness")){
			changeBrightness();
		}
		else if (methodStr.equals("umengEvent")){
			umengEvent();
		}
		else if (methodStr.equals("umengError")){
			umengError();
		}
		else if (methodStr.equals("substringToLua")){
			substringToLua();
		}
		else if (methodStr.equals("showTermsOfService")){
			showTermsOfService();
		}
		else if (methodStr.equals("GetBatteryLevel")){
			GetBatteryLevel();
		}
		else if (methodStr.equals("getMemory")){
			getMemory();
		}
		else if (methodStr.equals("uploadDumpFile")){
			uploadDumpFile();
		}
		else if (methodStr.equals("uploadLogFile")){
			uploadLogFile();
		}
		else if (methodStr.equals("getNetworkType")){
			getNetworkType();
		}
		else if (methodStr.equals("autoDial")){
			autoDial();
		}
		else if (methodStr.equals("autoSelectDial")){
			autoSelectDial();
		}
		else if (methodStr.equals("StartTelecomPay")){
			StartTelecomPay();
		}
		else if (methodStr.equals("NewWebView")){
			NewWebView();
		}
		else if (methodStr.equals("SetWebViewUrl")){
			SetWebViewUrl();
		}
		else if (methodStr.equals("GoBackWebView")){
			GoBackWebView();
		}
		else if (methodStr.equals("DelView")){
			DelView();
		}
		else if(methodStr.equals("HideEmbedWebView")){
			hideEmbedWebView();
		}
		else if(methodStr.equals("ShowEmbedWebView")){
			showEmbedWebView();
		}
		else if (methodStr.equals("openWebPage")){
			openWebPage();
		}
		else if(methodStr.equals("MergeNewApk")){
			MergeNewApk();
		}
		else if (methodStr.equals("PatchApkInstall")){
			PatchApkInstall();
		}
		else if (methodStr.equals("VerifyMD5")){
			VerifyMD5();
		}
		else if (methodStr.equals("initLocalInfoForLua")){
			initLocalInfoForLua();
		}
		else if (methodStr.equals("getLocalMacAddressForLua")){
			getLocalMacAddressForLua();
		}
		else if (methodStr.equals("getNetWorkTypeForLua")){
			getNetWorkTypeForLua();
		}
		else if (methodStr.equals("getNetWorkAvalible")){
			getNetWorkAvalible();
		}	
		else if (methodStr.equals("startTongYiPay")){
			startTongYiPay();
		}				
		else if (methodStr.equals("isCanReadFile")){
			// Passes the dispatched name itself, so the path is read from Dict table
			// "isCanReadFile", key "isCanReadFile_parm"; the same name+"_parm" pattern applies to
			// isCanWriteFile, RequestGallery and RequestCapture.
			isCanReadFile(methodStr);
		}			
		else if (methodStr.equals("isCanWriteFile")){
			isCanWriteFile(methodStr);
		}		
		else if (methodStr.equals("isWXAppSupportPaymentForLua")) {
			isWXAppSupportPaymentForLua();
		} 		
		else if (methodStr.equals("openWeiXin")) {
			openWeiXin();
		} 		
		else if (methodStr.equals("weixinCheckSupportSendToFriendsCirCleForLua")) {
			weixinCheckSupportSendToFriendsCirCleForLua();
		} 		
        else if (methodStr.equals("weixinSendText")) {
        	// The six weixin branches call the static helper directly, so each runs on the
        	// dispatching thread rather than being posted to the game handler.
        	GodSDKWechatHelper.weixinSendText();
        } 		
		else if (methodStr.equals("weixinTakeScreenShotAndSendImage")) {
			GodSDKWechatHelper.weixinTakeScreenShotAndSendImage();
		} 		
		else if (methodStr.equals("weixinSendImage")) {
			GodSDKWechatHelper.weixinSendImage();
		} 
		else if (methodStr.equals("weixinMergeAndSendImage")) {
			GodSDKWechatHelper.weixinMergeAndSendImage();
		}
		else if (methodStr.equals("weixinSendWebPage")) {
			GodSDKWechatHelper.weixinSendWebPage();
		}
		else if (methodStr.equals("weixinTakeScreenShotAndSendWebPage")) {
			GodSDKWechatHelper.weixinTakeScreenShotAndSendWebPage();
		} 
		else if (methodStr.equals("takeScreenShotAndSaveToLocal")) {
			takeScreenShotAndSaveToLocal();
		}
		else if (methodStr.equals("saveImageToPhotoAlbum")) {
			saveImageToPhotoAlbum();
		}
		else if (methodStr.equals("registerSmsObserver")) {
			registerSmsObserver();
		} 
		else if (methodStr.equals("unRegisterSmsObserver")) {
			unRegisterSmsObserver();
		} 
		else if (methodStr.equals("getLocation")) {
			// 不做处理
		} 
		else if (methodStr.equals("openBrowser")){
			openBrowser();
		}
		else if (methodStr.equals("getMetaData")) {
			getMetaData();
		}
		else if (methodStr.equals("getSignalStrength")) {
			getSignalStrength();
		}
		else if(methodStr.equals("chooseImage")){
			chooseImage();
		}
		else if(methodStr.equals("uploadFeedbackImage")){
			uploadFeedbackImage();
		}
		else if(methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")){
			syncUnBase64UngzipCheckJsonFormatForLua();
		}
		else if(methodStr.equals("syncZipBase64CheckJsonFormatForLua")){
			syncZipBase64CheckJsonFormatForLua();
		}
		else if(methodStr.equals("createDirectory")){
			createDirectory(); 
		}
		else if(methodStr.equals("deleteDirectory")){
			deleteDirectory();
		}
		else if(methodStr.equals("clearDirectory")){
			clearDirectory(); 
		}
		else if(methodStr.equals("requestGodSDKPay")){
			requestGodSDKPay();
		}
		else if(methodStr.equals("getApkMd5")){
			// Delegates without touching Dict here; how and where the result is reported lies
			// entirely in the called method.
			GameSystemInfo.getApkMd5();
		}
		else if(methodStr.equalsIgnoreCase("getGeTuiToken")){
			GeTuiHelper.getCurrentGetuiClientIdForLua();
		}
		else if(methodStr.equals("getApkInstallTime")){
			getApkInstallTime();
		}
		else if(methodStr.equals("openQQ")){
			openQQ();
		}
		else if(methodStr.equals("qqShareWebPage")){
			qqShareWebPage();
		}
		else if(methodStr.equals("requestThirdPartyLogin")){
			requestThirdPartyLogin();
		}
		else if(methodStr.equals("isThirdPartySupportSwitchAccount")){
			isThirdPartySupportSwitchAccount();
		}
		else if(methodStr.equals("requestThirdPartySwitchAccount")){
			requestThirdPartySwitchAccount();
		}
		else if(methodStr.equals("isThirdPartySupportLogout")){
			isThirdPartySupportLogout();
		}
		else if(methodStr.equals("requestThirdPartyLogout")){
			requestThirdPartyLogout();
		}
		else if(methodStr.equals("checkJsonValid")){
			checkJsonValid();
		}
		else if(methodStr.equals("imGetCurrentLocation")){
			imGetCurrentLocation();
		}
		else if(methodStr.equals("imStopAudioRecord")){
			imStopAudioRecord();
		}
		else if(methodStr.equals("imStartAudioRecord")){
			imStartAudioRecord();
		}
		else if(methodStr.equals("imStartAudioPlay")){
			imStartAudioPlay();
		}
		else if(methodStr.equals("imStopAudioPlay")){
			imStopAudioPlay();
		}
		else if(methodStr.equals("imGetGotoGps")){
			imGetGotoGps();
		}
		else if(methodStr.equals("clipboardSetText")){
			clipboardSetText();
		}
		else if(methodStr.equals("clipboardGetText")){
			clipboardGetText();
		}
		else if(methodStr.equals("clipboardClean")){
			clipboardClean();
		}
		else if(methodStr.equals("openSms")){
			openSms();
		}
		else if(methodStr.equals("createQR")){
			createQR();
		}
		else if(methodStr.equals("scanQR")){
			scanQR();
		}
		else if(methodStr.equals("openSmsEdit")){
			openSmsEdit();
		}
		else if(methodStr.equals("openNetSettings")){
			openNetSettings();
		}
		//锁屏功能
		else if(methodStr.equals("changeScreenOrientation")){
			changeScreenOrientation();
		}
		else if(methodStr.equals("getScreenOrientation")){
			getScreenOrientation();
		}
		else if(methodStr.equals("setFPS")){
			setFPS();
		}
		else if(methodStr.equals("enterServiceChat")){
			enterServiceChat();
		}
		else if(methodStr.equals("getAvailMemoryForLua")){
			getAvailMemoryForLua();
		}
		else if(methodStr.equals("refreshPlatformLogSwitch")){
			setLogSwitch();
		}
		else if(methodStr.equals("getCallAppParam")){
			getCallAppParam();
		}
		else if(methodStr.equals("getApkComments")){
			getApkComments();
		}
		else if(methodStr.equals("resetApkComments")){
			resetApkComments();
		}
		else if(methodStr.equals("RequestGallery")){
			RequestGallery(methodStr);
		}
		else if(methodStr.equals("RequestCapture")){
			RequestCapture(methodStr);
		}
		else if(methodStr.equals("showADS")){
			showADS();
		}
		else if(methodStr.equals("removeAds")){
			removeAds();
		}
		else if(methodStr.equals("reportCustomConfig")){
			reportCustomConfig();
		}
		else if(methodStr.equals("setAdsVisible")){
			setAdsVisible();
		}
		else if(methodStr.equals("callChannelMethod")){
			callChannelMethod();
		}
		else if(methodStr.equals("reportError")){
			reportError();
		}
		else if(methodStr.equals("updateUUID")){
			updateUUID();
		}
		else if(methodStr.equals("exitApp")){
			exitApp();
		}
		else if(methodStr.equals("enterKeFuSystem")){
			enterKeFuSystem();
		}
		else if(methodStr.equals("checkPermission")){
			checkPermission();
		}
		else if(methodStr.equals("openPermissionSetting")){
			openPermissionSetting();
		}
		// No branch returns a value through here; results travel back through Dict or luaCallEvent
		// instead.
		return "";
	}
	
	// 权限监测
	public void checkPermission() {
		// If the parameter is not valid JSON, the JSONException is caught and no checkPermission
		// event is sent at all. An empty or absent "permission" skips the check, leaving
		// hasPermission false. The event then carries {"hasPermission":"0","permission":""}.
		String param = HandlerManager.getHandlerManager().getParam("checkPermission");
		boolean hasPermission = false;
		try {
			JSONObject json = new JSONObject(param);
			String permissionString = json.optString("permission", "");
			if(!permissionString.isEmpty()){
				hasPermission = PermissionUtil.getInstance().checkPrimission(permissionString);
			}
			TreeMap<String, String> map = new TreeMap<String, String>(); 
			map.put("hasPermission", (hasPermission?"1":"0"));
			map.put("permission", permissionString);
			HandlerManager.getHandlerManager().luaCallEvent("checkPermission",new JsonUtil(map).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//权限打开设置界面
	public void openPermissionSetting() {
		// The parameters stored under "openPermissionSetting" are bundled as "data" by sendMessage
		// and handled by the game handler's OPEN_PERMISSION_SETTING case.
		sendMessage("openPermissionSetting", HandlerManager.OPEN_PERMISSION_SETTING);
	}
	
	//退出游戏接口
	public void exitApp() {
		// Sent with the bare literal 4 rather than a named constant, so the handler side that
		// dispatches on what must use the same value; CloseStartScreen uses 3 in the same way.
		Message message = new Message();
		message.what = 4;
		Game.getGameHandler().sendMessage(message);
	}
	
	//更新UUID
	public void updateUUID(){
		// A missing "uuid" field does not throw; optString yields "" and that empty string is what
		// reaches ToolKit.updateUUID.
		String param = HandlerManager.getHandlerManager().getParam("updateUUID");
		try {
			JSONObject json = new JSONObject(param);
			String newUuid = json.optString("uuid", "");
			ToolKit.updateUUID(Game.mActivity,newUuid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 上报错误信息
	public void  reportError(){
		// The JSON string is read on the calling thread and captured as final, so the Runnable
		// reports the value present at call time even if the parameter slot is overwritten before
		// the handler runs it.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("reportError");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				BuglyReport.getInstance().reportError(jsonStr);	
			}
		});

	}
	
	// 第三方渠道方法调用
	public void  callChannelMethod(){
		// Same pattern as reportError: read the parameter now, then run the SDK call later on the
		// game handler's thread.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("callChannelMethod");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().callChannelMethod(jsonStr);	
			}
		});
		
	}
	
	// 进入客服系统
	public void enterKeFuSystem() {
		final String jsonStr = HandlerManager.getHandlerManager().getParam("enterKeFuSystem");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().enterKeFuSystem(jsonStr);
			}
		});
	}
	
	/**
	 * Unlike the other SDK forwards, this one reads its argument from Dict table
	 * "lanveria_godsdk", key "special_method", not from HandlerManager.getParam.
	 */
	private void callSpecialMethod() {
		final String params = Dict.getString("lanveria_godsdk", "special_method");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().callSpecialMethod(params);
			}
		});
	}
	
	//控制GodSDK广告条展现-收起
	public void setAdsVisible(){
		// The ad calls in this group all capture the parameter before posting, so the ad SDK is
		// invoked on the game handler's thread with the JSON that was current when Lua made the
		// call.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("setAdsVisible");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKAdsHelper.getInstance().setAdsVisible(jsonStr);	
			}
		});
		
	}
	
	
	//上报自定义配置
	public void reportCustomConfig(){
		final String jsonStr = HandlerManager.getHandlerManager().getParam("reportCustomConfig");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKAdsHelper.getInstance().reportCustomConfig(jsonStr);	
			}
		});
	}
	
	//移除广告资源调用接口
	public void removeAds(){
		final String jsonStr = HandlerManager.getHandlerManager().getParam("removeAds");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKAdsHelper.getInstance().removeAds(jsonStr);	
			}
		});
		
	}
	 
	
	//显示广告资源调用接口
	public void showADS(){
		final String jsonStr = HandlerManager.getHandlerManager().getParam("showADS");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKAdsHelper.getInstance().showADS(jsonStr);	
			}
		});
	}
	
	//拍照
	private void RequestCapture(String name) {
		// The payload comes from Dict(name, name + "_parm"); for the dispatched name
		// "RequestCapture" that is table "RequestCapture", key "RequestCapture_parm". The game
		// handler receives it under the bundle key "data".
		Message message = new Message();
		message.what = ImageGallery.HANDLER_SHOW_CAPTURE_IMAGE;
		Bundle bundle = new Bundle();
		bundle.putString("data", Dict.getString(name, name + "_parm"));
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}

	//相册 
	private void RequestGallery(String name) {
		// Identical to RequestCapture except for the message code; with name "RequestGallery" the
		// payload is read from key "RequestGallery_parm".
		Message message = new Message();
		message.what = ImageGallery.HANDLER_SHOW_REQUEST_IMAGE;
		Bundle bundle = new Bundle();
		bundle.putString("data", Dict.getString(name, name + "_parm"));
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}

	
	//进入客服聊天
	private void enterServiceChat() {
		// Posted to the game handler so ServiceHelper.enter runs on that handler's thread with the
		// string read at call time.
		final String serviceChatStr = HandlerManager.getHandlerManager().getParam("enterServiceChat");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				ServiceHelper.getInstance().enter(serviceChatStr);
			}
		});
	}
	
	//重置apk 包头comment
	private void resetApkComments() {
		// Steps run in order: delete any old file at destApkPath, copy the installed package file
		// there, then reset the copy's zip comment. The installed package itself is never
		// modified. A missing "destApkPath" or any I/O failure is swallowed, and Lua gets no
		// result either way.
		try {
			String param = HandlerManager.getHandlerManager().getParam("resetApkComments");
			JSONObject json = new JSONObject(param);
			String destApkPath = json.getString("destApkPath");
			String srcApkPath = Game.mActivity.getPackageResourcePath(); // apk路径
			FileUtil.deleteFile(destApkPath);
			FileUtil.copyFile(srcApkPath, destApkPath);
			ZipUtil.resetZipComment(destApkPath);
		} catch (Exception e) {

		}
	}
			
	//获取apk包头comment字段
	private void getApkComments() {
		Log.v("devtime", "start " + System.currentTimeMillis());
		// Reads the comment straight from the installed package file and stores it, possibly
		// empty, under ("apkInfo","apkComments"). The devtime logs bracket the call to time the
		// read.
		String zipComment = ZipUtil.getZipComment(Game.mActivity.getPackageResourcePath());
		Log.v("getApkComments", "comments = "+zipComment);
		Dict.setString("apkInfo", "apkComments", zipComment);
		Log.v("devtime", "end " + System.currentTimeMillis());
	}
		
	//获得剩余内存
	private void getAvailMemoryForLua() {
		MemoryUtil.getAvailMemoryForLua();
	}
		
	private void setLogSwitch() {
		try {
			// "debugSwitch" is read with getBoolean, so it must be present and boolean; otherwise
			// the exception is swallowed and the current log switch is left unchanged.
			String param = HandlerManager.getHandlerManager().getParam("refreshPlatformLogSwitch");
			JSONObject json = new JSONObject(param);
			boolean debugSwitch = json.getBoolean("debugSwitch");//是否上报总开关
			Log.setLogSwitch(debugSwitch);
		} catch (Exception e) {
			
		}
	}
	
	private void setFPS() {
		// 60 is the fallback passed to Dict.getInt when Lua has not stored "fps" under "SETFPS".
		int fps = Dict.getInt("SETFPS", "fps", 60);
		FPSController.setFPS(fps);
	}
	
	//初始化屏幕锁定方向
	protected void changeScreenOrientation() {
		sendMessage("changeScreenOrientation", HandlerManager.HANDLER_CHANGE_SCREEN_ORIENTATION);
	}
		
	//获取屏幕锁定方向
	protected void getScreenOrientation() {
		// Only ORIENTATION_LANDSCAPE maps to 0; portrait and any other configuration value all map
		// to 1.
		int orientation = Game.mActivity.getResources().getConfiguration().orientation;
		boolean landScapeOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		//0为横向、1为纵向
		Dict.setInt("orientationConfig", "orientation", landScapeOrientation?0:1);
	}

	protected void openNetSettings() {
		sendMessage("openNetSettings", HandlerManager.HANDLER_OPEN_NET_SETTINGS);
	}
			
	protected void openSmsEdit() {
		sendMessage("openSmsEdit", HandlerManager.HANDLER_OPEN_SMS_EDIT);
	}
		
	private void scanQR() {
		Message message = new Message();
		// Carries no bundle; the scan request has no parameters, and the result is handled
		// wherever START_SCAN_QR is processed.
		message.what = HandlerManager.START_SCAN_QR;
		Game.getGameHandler().sendMessage(message);
	}
	private void createQR() {
		// The NoClassDefFoundError catch keeps a build whose QR classes cannot be loaded from
		// crashing the game handler's thread; the request is then dropped after printing the
		// trace.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("createQR");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				try{
					QRUtil.getInstance().createQR(jsonStr);
				}
				catch (NoClassDefFoundError e) {
					e.printStackTrace();
				}
			}
		});		
	}		
		
	private void openSms() {
		// The SMS text is read from Dict table "lanveria_sms" rather than through getParam, and it
		// travels in the bundle under "text", not "data".
		String content = Dict.getString("lanveria_sms", "text");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("text", content);
		message.what = HandlerManager.HANDLER_OPEN_SMS;
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}
	
	private void clipboardClean() {
		Clipboard.clean();
	}

	private void clipboardGetText() {
		// Get and set share the slot ("lanveria_clipboard","text"): clipboardGetText writes into
		// it, and clipboardSetText reads from it. Lua therefore reads the result of one from the
		// same place it writes input for the other.
		String content = Clipboard.getText();
		Dict.setString("lanveria_clipboard", "text", content);
	}

	private void clipboardSetText() {
		String content = Dict.getString("lanveria_clipboard", "text");
		Clipboard.setText(content);
	}
	
	private void getGprsState() {
		// Stores 1 when ToolKit reports the state as true and 0 otherwise; getWifiState stores its
		// flag the same way under "wifiState".
		Dict.setInt("lanveria_network", "gprsState", ToolKit.getGprsState(Game.mActivity) ? 1 : 0);
	}
	
	private void getWifiState() {
		Dict.setInt("lanveria_network", "wifiState", ToolKit.getWifiState(Game.mActivity) ? 1 : 0);
	}
	
	private void imGetGotoGps() {
	}

	private void imStartAudioPlay() {
	}

	private void imStopAudioPlay() {
	}

	private void imStartAudioRecord() {
	}

	private void imStopAudioRecord() {
	}

	private void imGetCurrentLocation() {
	}

	protected void checkJsonValid() {
		// The integer returned by the validator is stored unchanged under ("jsonValid","valid");
		// its meaning is defined by JsonValidator.
		String data = Dict.getString("jsonValid", "json_data");
		int valid = JsonValidator.instance().validate(data);
		Dict.setInt("jsonValid", "valid", valid);
	}
	
	private void isThirdPartySupportSwitchAccount() {
		// The five third-party account calls take no arguments here; each delegates straight to
		// ThirdPartyLoginHandler on the dispatching thread.
		ThirdPartyLoginHandler.getInstance().isThirdPartySupportSwitchAccount();
	}
	
	private void requestThirdPartyLogin() {
		ThirdPartyLoginHandler.getInstance().requestThirdPartyLogin();
	}
	private void requestThirdPartyLogout() {
		ThirdPartyLoginHandler.getInstance().requestThirdPartyLogout();
	}
	
	private void isThirdPartySupportLogout() {
		ThirdPartyLoginHandler.getInstance().isThirdPartySupportLogout();
	}
	
	private void requestThirdPartySwitchAccount() {
		ThirdPartyLoginHandler.getInstance().requestThirdPartySwitchAccount();
	}
	
	private void openQQ() {
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKShareHelper.getInstance().openQQ();			
			}
		});
	}
	private void qqShareWebPage() {
		// The share JSON is captured before the post, as in the other posted SDK calls.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("qqShareWebPage");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKShareHelper.getInstance().qqShareWebPage(jsonStr);			
			}
		});
	}
	private void getApkInstallTime() {
		GameSystemInfo.getApkInstallTime();
	}
	
	private void requestGodSDKPay() {
		// Both pay values are read from Dict before posting, so the payment uses the parameters
		// present when Lua asked, not whatever the slots hold when the handler gets to it.
		final String payParams = Dict.getString("lanveria_godsdk", "pay_params");
		final String pmode = Dict.getString("lanveria_godsdk", "pay_pmode");
        Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKHelper.getInstance().requestGodSDKPay(pmode, payParams);			
			}
		});
	}
	
	protected void autoSelectDial() {
		sendMessage("autoSelectDial", HandlerManager.HANDLER_AUTO_SELECT_DIAL);
	}
	
	public void registerSmsObserver() {
		// Unregistering first keeps a repeated registerSmsObserver call from leaving an older
		// observer attached to the content resolver.
		unRegisterSmsObserver();
		mSmsObserver = new SmsObserver(Game.mActivity);
		mSmsObserver.register();
	}
	public void unRegisterSmsObserver() {
		if (mSmsObserver != null) {
			mSmsObserver.unregister();
			mSmsObserver = null;
		}
	}

	/**
	 * Watches the SMS provider and reports one numeric code from the newest inbox message to Lua.
	 */
	public class SmsObserver extends ContentObserver {

		/**
		 * Registered against this root URI with descendants included, so a change to any SMS
		 * sub-URI triggers onChange.
		 */
		private static final String SMS_URI = "content://sms";

		/**
		 * Queried on each change for the most recent inbox message.
		 */
		private static final String SMS_URI_INBOX = "content://sms/inbox";

		private Activity mContext;

		/**
		 * Set after a code has been reported. The next notification only clears it without
		 * querying, so one notification after each hit is skipped.
		 */
		private boolean isStop;

		public SmsObserver(Activity activity) {
			// With a null Handler, notifications are not posted to any Looper; onChange runs on
			// whatever thread delivers them, which is why the result is handed to runOnLuaThread.
			super(null);
			mContext = activity;
		}

		public void register() {
			// The true argument enables notifyForDescendants, which is needed because inserts land
			// under sub-URIs of the root.
			mContext.getContentResolver().registerContentObserver(Uri.parse(SMS_URI), true, this);
		}

		public void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
		}

		/**
		 * Reads only the body column of the inbox sorted by date descending, so moveToFirst lands
		 * on the newest message. An empty inbox or null cursor does nothing. A body without the
		 * keyword or without a 4+ digit run also does nothing, and isStop stays false.
		 */
		@Override
		public void onChange(boolean selfChange) {
			Log.v("SmsObserver", "SmsObserver onChange() thread name:"+Thread.currentThread().getName());
			if (!isStop) {
				Cursor cursor = mContext.getContentResolver().query(Uri.parse(SMS_URI_INBOX),
						new String[] { "body" }, null, null, "date desc");
				try {
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String body = cursor.getString(cursor.getColumnIndex("body"));
							// A non-matching newest message does not reset isStop, so the next
							// provider change is still checked.
							if (isLanveriaSms(body)) {
								final String ret = getNumber(body);
								if (!TextUtils.isEmpty(ret)) {
									// Set before the post so that a notification arriving while
									// the Lua call is pending hits the else branch instead of
									// reporting the same code again.
									isStop = true;
									// The number is stored before onSmsResponse is called, so the
									// Lua handler can read ("smsResult","number") during that
									// call.
									Game.mActivity.runOnLuaThread(
											new Runnable() {
												@Override
												public void run() {
													Dict.setString("smsResult", "number", ret);
													GameActivity.call_lua("onSmsResponse");
												}
								    });
								}
							}
						}
					}
				} finally {
					// The cursor is closed in finally so it is released even if reading the column
					// throws; a failure in close itself is logged rather than thrown.
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							Log.e(TAG_LOG, e.toString());
						}
					}
				}
			}
			else {
				isStop = false;
			}
		}

		/**
		 * Returns the first run of four or more consecutive digits. For "code 123456, valid 5 min"
		 * the result is "123456". For "code 12-34" no run qualifies and null is returned, which
		 * onChange treats as no result.
		 */
		public String getNumber(String param) {
			Pattern pattern = Pattern.compile("\\d{4,}");//四位以上的数字，认为是验证码
			Matcher matcher = pattern.matcher(param);
			if (matcher.find()) {
				return matcher.group();
			}
			return null;
		}

		/**
		 * A plain substring search, since the pattern has no regex metacharacters; the keyword may
		 * appear anywhere in the body.
		 */
		public boolean isLanveriaSms(String body) {
			Pattern pattern = Pattern.compile("博雅科技");//全文中包含关键字
			Matcher matcher = pattern.matcher(body);
			return matcher.find();
		}
	}
	

	public void createDirectory() {
		// The finally block always sends a createDirectory event. flag is 1 only if the JSON
		// parsed, "path" was present and the call returned without throwing; any exception leaves
		// flag 0.
		String param = HandlerManager.getHandlerManager().getParam("createDirectory");
		Map<String,Integer> _result = new HashMap<String,Integer>();
		int result_flag = 0;
		String path = "";
		try {
			JSONObject json = new JSONObject(param);
			path = json.getString("path");
			SDCardUtil.createDirectoryIfNotExist(path);
			result_flag = 1;
		} catch (Exception e) {
		}finally{
			_result.put("flag", result_flag);
			Log.i("===========TraceLog====================", "LuaCallManager createDirectory result_flag = " + result_flag);
			HandlerManager.getHandlerManager().luaCallEvent("createDirectory",new JsonUtil(_result).toString());
		}
	}
	
	public void deleteDirectory() {
		// Same reporting contract as createDirectory. Success means no exception was thrown, since
		// the delete's return value is not inspected.
		String param = HandlerManager.getHandlerManager().getParam("deleteDirectory");
		Map<String,Integer> _result = new HashMap<String,Integer>();
		int result_flag = 0;
		String path = "";
		try {
			JSONObject json = new JSONObject(param);
			path = json.getString("path");
			SDCardUtil.deleteDirectory(path);
			result_flag = 1;
		} catch (Exception e) {
		}finally{
			_result.put("flag", result_flag);
			Log.i("===========TraceLog====================", "LuaCallManager deleteDirectory result_flag = " + result_flag);
			HandlerManager.getHandlerManager().luaCallEvent("deleteDirectory",new JsonUtil(_result).toString());
		}
	}
	public void clearDirectory() {
		// Unlike create and delete, flag becomes 1 only when clearDirectory returns true; a thrown
		// exception or a false return both report 0.
		String param = HandlerManager.getHandlerManager().getParam("clearDirectory");
		Map<String,Integer> _result = new HashMap<String,Integer>();
		int result_flag = 0;
		String path = "";
		try {
			JSONObject json = new JSONObject(param);
			path = json.getString("path");
			boolean result = SDCardUtil.clearDirectory(path);
			if (result) {
				result_flag = 1;
			}
		} catch (Exception e) {
			
		}finally{
			_result.put("flag", result_flag);
			Log.i("===========TraceLog====================", "LuaCallManager clearDirectory result_flag = " + result_flag);
			HandlerManager.getHandlerManager().luaCallEvent("clearDirectory",new JsonUtil(_result).toString());
		}
	}
	
	public void getSignalStrength() {
		// Empty strings are passed for both handler arguments because the request carries no
		// parameters.
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_SIGNALSTRENGTH, "", "");
	}
	
	public void getMetaData() {
		// Every failure path ends in "": package not found, no meta-data bundle, or the key absent
		// or not a string. Lua therefore always finds a non-null string under
		// (kluaCallEvent,"getMetaData").
		PackageManager pm = Game.mActivity.getApplication().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(Game.mActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		String value = null;
		if (appInfo != null && appInfo.metaData != null)
			value = appInfo.metaData.getString("UMENG_APPKEY");
		if (null == value) 
			value = "";
		Dict.setString(kluaCallEvent, "getMetaData",value);
	}
	
	
	public void getLocalMacAddressForLua() {
		GameSystemInfo.getLocalMacAddressForLua(Game.mActivity);
	}
	

	public void initLocalInfoForLua() {
		GameSystemInfo.initLocalInfoForLua(Game.mActivity);
	}
	
	
	public void getNetWorkTypeForLua() {
		GameSystemInfo.getNetWorkTypeForLua(Game.mActivity);
	}
	
	public void getNetWorkAvalible() {
		// Both checks must pass; for example an active network that is reported present while
		// isNetworkAvailable is false still stores 0.
		boolean isActiveAvailable = APNUtil.isActiveNetworkAvailable(Game.mActivity);
		boolean isNetworkAvailable = APNUtil.isNetworkAvailable(Game.mActivity);
		boolean isAvailable = isActiveAvailable && isNetworkAvailable;
		Dict.setInt("networkType", "avalible", isAvailable?1:0);//0 没网络,1网络好
	}	
	
	public void isCanReadFile(String name){
		// The result goes to table "LuaEventCall" under the method's own name, so Lua reads
		// ("LuaEventCall","isCanReadFile") after the call; isCanWriteFile answers under its own
		// name the same way.
		if (FileUtil.isCanReadFile(Dict.getString(name, name + "_parm"))) {
			Dict.setInt("LuaEventCall", name, 1);
		} else {
			Dict.setInt("LuaEventCall", name, 0);
		}
	}
	public void isCanWriteFile(String name){
		if (FileUtil.isCanWriteFile(Dict.getString(name, name + "_parm"))) {
			Dict.setInt("LuaEventCall", name, 1);
		} else {
			Dict.setInt("LuaEventCall", name, 0);
		}
	}
	public void isWXAppSupportPaymentForLua() {
		GodSDKWechatHelper.isWXAppSupportPaymentForLua();
	}
	public void openWeiXin() {
		// Posted to the game handler, while the neighbouring wechat checks run inline on the
		// dispatching thread.
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				GodSDKWechatHelper.openWeiXin();			
			}
		});
	}
	public void weixinCheckSupportSendToFriendsCirCleForLua() {
		GodSDKWechatHelper.isSupportSendToFriendsCirCleForLua();
	}
	
	public void syncUnBase64UngzipCheckJsonFormatForLua() {
		// Pipeline: Base64-decode "content", turn the bytes into a String with srcCharset, gunzip
		// that String, then test the output as JSON. ISO-8859-1, the default, maps each byte 0–255
		// to the char of the same value, so binary gzip data survives the String step unchanged.
		// The finally block always fires the event with "flag" and "result".
		String param = HandlerManager.getHandlerManager().getParam("syncUnBase64UngzipCheckJsonFormatForLua");
		Map<String,Object> _result = new HashMap<String,Object>();
		int result_flag = 0;
		// Preset to the raw parameter, so if parsing, decoding or unzipping throws, Lua gets back
		// its own input with flag 0.
		String resultString = param;
		try {
			JSONObject json = new JSONObject(param);
			String content = json.getString("content");            //java接收参数
			String encodeCharset = json.optString("srcCharset", "ISO-8859-1");     //编码库
			
			String outCharset = json.optString("outCharset", "utf-8");     //输出编码
			
			byte[] decodedBytes = Base64.decode(content, Base64.DEFAULT);        //base64解码
	
			String decodeString = new String(decodedBytes,encodeCharset);       //ISO-8859-1解码
			
			String unzipString = GZIPUtil.unzipString(decodeString,encodeCharset,outCharset);//解压缩输出
			// An object is tried first and then an array, so both "{...}" and "[...]" count as
			// valid and set flag 1.
			try {
				new JSONObject(unzipString);
				result_flag = 1;
			} catch (JSONException e) {
				try{
					new JSONArray(unzipString);
					result_flag = 1;
				}catch(JSONException ex){
					result_flag = 0;
					if(TextUtils.isEmpty(unzipString)){
						// When the text is neither object nor array and the unzip produced
						// nothing, the pre-unzip decoded string is returned instead, still with
						// flag 0. A non-empty non-JSON unzip result is returned as is.
						unzipString = decodeString;                             //解压结果为空时还原为解压前的字符串
					}
				}
			}
			resultString = unzipString;
		} catch (Exception e) {
			
		}finally{
			_result.put("flag", result_flag);
			_result.put("result", resultString);
			HandlerManager.getHandlerManager().luaCallEvent("syncUnBase64UngzipCheckJsonFormatForLua",new JsonUtil(_result).toString());
		}
	}
	
	public void syncZipBase64CheckJsonFormatForLua() {
		Log.i("===========TraceLog====================", "LuaCallManager syncZipBase64CheckJsonFormatForLua");
		// The reverse of the previous method: gzip "content" using the two charsets, Base64-encode
		// the bytes, and return them as text with flag 1. Unlike its counterpart it does not check
		// the input for JSON. On any exception the result is the unchanged parameter with flag 0.
		String param = HandlerManager.getHandlerManager().getParam("syncZipBase64CheckJsonFormatForLua");
		Map<String,Object> _result = new HashMap<String,Object>();
		int result_flag = 0;
		String srcString = param;
		try {
			Log.i("===========TraceLog====================", "LuaCallManager syncZipBase64CheckJsonFormatForLua trytrytrytry");
			JSONObject json = new JSONObject(param);
			String content = json.getString("content");            //java接收参数
			String encodeCharset = json.optString("srcCharset", "utf-8");     //原文编码库 默认utf-8方式
			String outCharset = json.optString("outCharset", "ISO-8859-1");     //base编码库 默认ISO-8859-1方式

			// 压缩原文
			byte[] zipJsonByte = GZIPUtil.zipString(content, encodeCharset,outCharset);
			// Base64.DEFAULT inserts line breaks into long output, so the returned string can
			// contain newlines; the DEFAULT decode in the previous method accepts them.
			byte[] base64Target = Base64.encode(zipJsonByte, Base64.DEFAULT); // base64编码
			srcString = new String(base64Target, outCharset); // ISO-8859-1转码
			result_flag = 1;
			Log.i("===========TraceLog====================", "LuaCallManager syncZipBase64CheckJsonFormatForLua trytrytrytrytry result result");
		} catch (Exception e) {
			Log.i("===========TraceLog====================", "LuaCallManager syncZipBase64CheckJsonFormatForLua Exception e Exception eException eException eException e");
		}finally{
			Log.i("===========TraceLog====================", "LuaCallManager syncZipBase64CheckJsonFormatForLua finallyfinallyfinallyfinally");
			_result.put("flag", result_flag);
			_result.put("result", srcString);
			HandlerManager.getHandlerManager().luaCallEvent("syncZipBase64CheckJsonFormatForLua",new JsonUtil(_result).toString());
		}
	}
	
	public String startLuaCall(){
		// A missing or empty name returns "" without dispatching. Otherwise the name is echoed
		// back, so the caller can tell whether something was dispatched.
		String methodStr = Dict.getString(kluaCallEvent, kluaCallEvent);
		if(methodStr==null ||methodStr.equals("")){
			return "";
		}
		invokeMethod(methodStr);
		return methodStr;
	}
	
	protected void substringToLua() {
		String param = HandlerManager.getHandlerManager().getParam("substringToLua");
		try {
			// Both "lua_str" and "lua_str_len" are required; a missing or mistyped field throws,
			// the trace is printed, and neither Dict key is written.
			JSONObject json = new JSONObject(param);
			String lua_str = json.getString("lua_str");
			int lua_str_len = json.getInt("lua_str_len");
			String result = spiltString(lua_str,lua_str_len);
			// For lua_str "hello" with length 10 this stores "hello" and 1. With length 3 it
			// stores "hel" and 0.
			int result_len = (lua_str_len >= lua_str.length()) ? 1:0;//0 需要截取，1 不需要截取返回原String
			
			Dict.setString("substringToLua", "substringToLua_result", result);
			Dict.setInt("substringToLua", "substringToLua_result_len", result_len);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 字符串截取处理
	*
	* @param param     目的字符串
	* @param cutStrLen 截取长度
	*/
	protected static String spiltString(String param, int cutStrLen) {
	    // Every UTF-16 char adds exactly 1 to currenLen, whatever branch it takes, so the result
	    // is the first cutStrLen chars. "hello world" cut at 5 gives "hello". A cutStrLen of 0 or
	    // less skips the loop and returns "". A length at least param.length() returns param
	    // itself.
	    if (cutStrLen >= param.length()) {
	        return param;
	    }
	    
	    int currenLen = 0;
	    StringBuffer cutedStr = new StringBuffer();
	    int i = 0;
	    while(currenLen < cutStrLen && i < param.length()){
	        // Both sides of this test and of the digit test append one char and add one, so all
	        // the branches produce the same count.
	        if(param.charAt(i) < 255 && param.charAt(i) > 0 ){ //每个字符都计为1
	        	if(Character.isDigit(param.charAt(i))) { //数字
	        		cutedStr.append(param.charAt(i++));
		            currenLen ++;
	        	}else{
	        		cutedStr.append(param.charAt(i++));
	        		++currenLen;
	        	}              
	            
	        }else{
	        	cutedStr.append(param.charAt(i++));
	        	currenLen ++;
	        }
	    }
	    return cutedStr.toString();
	}
	
	protected void getMemory() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MEMORY_INFO, "", "");
	}
	protected void GetBatteryLevel() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_BATTERY_INFO, "", "");
	}	
	
	protected void PatchApkInstall() {
		// The path Lua stored under ("patchUpdate","newApkPath") is forwarded in the bundle as
		// "newApkPath" for the handler that performs the install.
		String apkPath = Dict.getString("patchUpdate", "newApkPath");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("newApkPath", apkPath);
		message.what = HandlerManager.HANDLER_INSTALL_NWE_APK;
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}
	
	protected void VerifyMD5() {
		MD5Util.startVerify();
	}
		
	protected void MergeNewApk() {
		// A fresh ApkMerge is created per call and Execute is started at once.
		new ApkMerge().Execute();
	}
	
	protected void hideWebView() {
		sendMessage("hideWebView", HandlerManager.HANDLER_HIDE_WEBVIEW);
	}
	
	public void hideEmbedWebView() {
		sendMessage("HideEmbedWebView", HandlerManager.HANDLER_HIDE_EMBED_WEBVIEW);
	}
	
	public void showEmbedWebView() {
		sendMessage("ShowEmbedWebView", HandlerManager.HANDLER_SHOW_EMBED_WEBVIEW);
	}
	
	public  void DelView() {
		// The parameter is looked up under "DelWebView", not the dispatched name "DelView", so Lua
		// must store it under that name. GoBackWebView likewise reads "GoBackWebViewUrl".
		sendMessage("DelWebView", HandlerManager.HANDLER_DEL_WEBVIEW);
	}

	public  void GoBackWebView() {
		sendMessage("GoBackWebViewUrl", HandlerManager.HANDLER_GOBACK_WEBVIEW);
	}

	public  void SetWebViewUrl() {
		sendMessage("SetWebViewUrl", HandlerManager.HANDLER_SET_WEBVIEWURL);
	}

	public  void NewWebView() {
		sendMessage("NewWebView", HandlerManager.HANDLER_NEW_WEBVIEW);
	}
	
	protected void StartHuaJianPay() {
		// The pay methods in this group first copy ("IAPPayInfo","json_data") into
		// ("IAPPayInfo","IAPPayInfo_parm"). sendMessage then fetches the parameter under the name
		// "IAPPayInfo", so the copy must come before the send.
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUAJIAN_PAY);
		
	}
	
	protected void StartMobilePay(){
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MOBILE_PAY);
	}
	
	protected void StartTelecomPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_TELECOM_PAY);
	}
	protected void StartWoPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WO_PAY);
	}
	
	
	protected void StartAlixPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_ALIX_PAY);
	}
	protected void startTongYiPay() {
		// Unlike the other pay entries, no copy is made; the parameter is read directly under
		// "startTongYiPay".
		sendMessage("startTongYiPay", HandlerManager.HANDLER_Start_TongYiPay);
	}
	protected void StartUnionPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_UNION_PAY);
	}
	protected void StartYiBaoPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_YIBAO_PAY);
	}
	protected void StartQianChiPay() {
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_QIAN_CHI_PAY);
	}
	protected void StartHuaFuBaoPay(){
		Dict.setString("IAPPayInfo","IAPPayInfo_parm",Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUA_FU_BAO_PAY);
	}
	protected void openWebPage() {
		sendMessage("openWebPage", HandlerManager.HANDLER_OPEN_WEBPAGE);
	}
	protected void ShowLoadingDialog() {
		
		sendMessage("ShowLoadingDialog", HandlerManager.HANDLER_SHOW_LOADING_DIALOG);
	}
	protected void HideLoadingDialog() {
		
		sendMessage("HideLoadingDialog", HandlerManager.HANDLER_CLOSE_LOADING_DIALOG);
	}
	protected void ShowToast() {
		
		sendMessage("ShowToast", HandlerManager.HANDLER_SHOW_TOAST);
	}
	protected void ShowLoadingScene() {
		sendMessage("ShowLoadingScene", HandlerManager.HANDLER_SHOW_LOADING_SCENE);
	}
	protected void HideLoadingScene() {
		sendMessage("HideLoadingScene", HandlerManager.HANDLER_CLOSE_LOADING_SCENE);
	}
	protected void GetNetworkActivity() {
		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_ACTIVITY, "", "");
		
	}
	protected void  GetNetworkAvailability() {
		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_AVAILABILITY, "", "");
	}
	protected void DeviceShake() {
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_DEVICE_SHAKE, "", "");
	}
	protected void preloadSound() {
		sendMessage("preloadSound", HandlerManager.HANDLER_PRELOAD_SOUND);
	}
	protected void UploadHeadImage() {
		// The call name is the static HandlerManager.kUploadHeadImage. sendMessage may overwrite
		// it from the payload's "upLoadFileCallBack", and that changes the name used both for
		// reading parameters and for the callback on the next upload.
		sendMessage(HandlerManager.kUploadHeadImage, HandlerManager.HANDLER_SAVE_HEAD);
	}
	protected void getPhoneInfo() {
		// The string built by GameSystemInfo.LocalInfo is stored synchronously, so Lua can read
		// ("systemInfo","phoneInfo") as soon as the dispatch returns.
		Dict.setString("systemInfo", "phoneInfo",
				GameSystemInfo.LocalInfo(Game.mActivity));
	}
	protected void  sendSmsByGetNewPW() { 
		HandlerManager.getHandlerManager().handler(HandlerManager.SMS_GET_PW, "", "");
	}
	protected void sendSmsByRegister() {
	}
	protected void getMachineId() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MACHINE_ID, "", "");
	}
	protected void CloseStartScreen() {
		Message message = new Message();
		message.what = 3;
		Game.getGameHandler().sendMessage(message);
	}
	protected void StartSystemTimer() {
		// Timer id falls back to 1000 and the time value to 1 when Lua has not set them.
		// StopSystemTimer must read the same id to clear the matching timer.
		Game.SetTimeout(Dict.getInt("SystemTimer", "Id", 1000),Dict.getInt("SystemTimer", "Time", 1));
	}
	protected void StopSystemTimer() {
		Game.ClearTimeout(Dict.getInt("SystemTimer", "Id",1000));
	}
	protected void deleteUpdate() {
		// Runs on a new thread so the recursive delete does not block the caller, and the method
		// returns before deletion finishes. For package com.x.y the directory is <outer
		// storage>/.com.x.y/update. Failures are only printed.
		new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String updatePath;
						updatePath = SystemInfo.getOuterStoragePath() + "/." + Game.mActivity.getPackageName()
								+ "/update";
						FileUtil.deleteDirectory(new File(updatePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	
	}
	
	protected void unzipNewGames() {
		boolean flag = true;
		StringBuilder successZip = new StringBuilder();
		AssetManager am = Game.mActivity.getAssets();
		// All archives extract into the app's internal files directory, so later archives can
		// overwrite files from earlier ones with the same paths.
		String gameUnzipPath = Game.mActivity.getApplication().getFilesDir().toString() + "/";
		ZipUtil zipUtil = new ZipUtil();
		try {
			String[] fileNames = am.list("games");
			int len = fileNames.length;
			for (int i = 0; i < len; i++) {
				String compressFileName = fileNames[i];
				boolean unzipSuccess = false;
				try {
					// deleteOlderFiles is run only just before "hall.zip" is extracted, so the
					// cleanup happens at whatever position hall.zip holds in the asset listing.
					if (compressFileName.equals("hall.zip")) {
						zipUtil.deleteOlderFiles();
					}
					InputStream input = am.open("games/" + compressFileName);
					unzipSuccess = zipUtil.Unzip(input, gameUnzipPath);
					input.close(); 
					if (unzipSuccess) {
						// Successful names build a trace such as "hall.zip;a.zip;", which is only
						// logged at the end.
						successZip.append(compressFileName).append(";");
					} else {
						flag = false;
					}
				} catch (Exception e) {
					// A failure in one archive marks the whole run as failed but does not stop the
					// remaining archives from being tried.
					flag = false;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		
		// However many archives failed, at most one toast is shown, after the loop.
		if (!flag) {
			try{
				JSONObject jsonData = new JSONObject();
				jsonData.put("msg", "数据加载失败，请确认手机内存是否充足~");
				jsonData.put("long", 1);
				// The toast payload must be in ("ShowToast","ShowToast_parm") before ShowToast()
				// runs; "long" set to 1 is part of the payload the toast handler reads.
				Dict.setString("ShowToast", "ShowToast_parm", jsonData.toString());
				ShowToast();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.v("LuaCallManager", "successZip:"+successZip.toString());
	}
	protected void isSDCardAvailable() {
        // The flag is written before call_lua so the isSDCardAvailable Lua callback reads the
        // fresh value, not a stale one.
        boolean result = SDTools.isExternalStorageWriteable();
        if (result) {
        	Dict.setInt("sdCardAvailableResult", "isAvailable", 1);
		} else {
			Dict.setInt("sdCardAvailableResult", "isAvailable", 0);
		}
        GameActivity.call_lua("isSDCardAvailable");
	}
	
	protected void downloadFile() {
		Log.i("getVersion", "downloadFile start ... ");
		sendMessage("downloadFile", HandlerManager.HANDLER_DOWNLOAD_FILE);
	}
	protected void showDownloadFileDialog(){
		// The dialog text comes from Dict directly and travels in the bundle as "tips", not
		// through the usual "data" parameter.
		String tips = Dict.getString("showDownloadFileDialog", "tips");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("tips", tips);
		message.what = HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG;
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}
	protected void closeDownloadFileDialog(){
		Message message = new Message();
		// Carries no bundle, only the close code.
		message.what = HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG;
		Game.getGameHandler().sendMessage(message);
	}
	protected void openSecrecy(){
		sendMessage("openSecrecy", HandlerManager.HANDLER_OPEN_SECRECY);
	}
	protected void closeSecrecy(){
		sendMessage("closeSecrecy", HandlerManager.HANDLER_CLOSE_SECRECY);
	}
	protected void sendFeedbackInfo(){
		sendMessage("sendFeedbackInfo", HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO);
	}
	protected void openFeedback(){
		sendMessage("openFeedback", HandlerManager.HANDLER_OPEN_FEEDBACK);
	}
	protected void openHelp(){
		sendMessage("openHelp", HandlerManager.HANDLER_OPEN_HELP);
	}
	protected void sendFeedbackResult(){
		sendMessage("sendFeedbackResult", HandlerManager.HANDLER_SEND_FEEDBACK_RESULT);
	}
	protected void notifygetFeedback(){
		sendMessage("notifygetFeedback", HandlerManager.HANDLER_UPDATE_FEEDBACK);
	}
	protected void closeTicketResult(){
		sendMessage("closeTicketResult", HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT);
	}
	
	protected void changeBrightness() {
		sendMessage("changeBrightness", HandlerManager.HANDLER_CHANGE_BRIGHTNESS);
	}
	protected void umengEvent() {
		sendMessage("umengEvent", HandlerManager.HANDLER_UMENG_ANALYTICS);
	}
	protected void umengError() {
		sendMessage("umengError", HandlerManager.HANDLER_UMENG_ERROR);
	}
	protected void showTermsOfService() {
		sendMessage("showTermsOfService", HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE);
	}
	protected void uploadDumpFile() {
		// The parameter is passed as the handler's first argument instead of being bundled into a
		// Message; uploadLogFile does the same with its own parameter.
		String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_DUMP_FILE, param, "");
	}
	protected void uploadLogFile() {
		String param = HandlerManager.getHandlerManager().getParam("uploadLogFile");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_LOG_FILE, param, "");
	}
	
	protected void getNetworkType(){
		// Stores the numeric type from NetworkUtil as is under ("networkType","type");
		// getNetWorkAvalible writes another key of the same table.
		int networkType = NetworkUtil.getNetworkType(Game.mActivity);
		Dict.setInt("networkType", "type", networkType);
	}
	
	protected void autoDial() {
		sendMessage("autoDial", HandlerManager.HANDLER_AUTO_DIAL);
	}
	

	/**
	 * Variant that forwards extra lookup arguments to getParam. It does not add "callLuaEvent" to
	 * the bundle, so handlers fed by it see only "data".
	 */
	protected void sendMessage(String callName ,int _messageID ,String[] args){
		String data = HandlerManager.getHandlerManager().getParam(callName,args);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		message.what = _messageID;
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}

	/**
	 * @category LuaCallJavaManager
	 * @param callName :_lua调用name函数
	 * @param _messageID :对应的消息id
	 * */
	protected void sendMessage(String callName ,int _messageID) {
		// The shared path for most forwards: the parameter read under callName goes into "data"
		// and callName itself into "callLuaEvent", so the receiving case knows which Lua event to
		// answer.
		String data = HandlerManager.getHandlerManager().getParam(callName);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callLuaEvent", callName);
		bundle.putString("data", data);
		// Only for head-image uploads: a non-empty "upLoadFileCallBack" in the payload replaces
		// the static kUploadHeadImage. A missing key throws JSONException, which is printed, and
		// the message is still sent with the current name.
		if (HandlerManager.HANDLER_SAVE_HEAD == _messageID) {
			try {
				JSONObject jsonData = new JSONObject(data);
				String uploadCallBack = jsonData.getString("upLoadFileCallBack");
				if (!TextUtils.isEmpty(uploadCallBack)) {
					HandlerManager.kUploadHeadImage = uploadCallBack;
				}
				Log.d("dev.upload", "HandlerManager.kUploadHeadImage="
						+ HandlerManager.kUploadHeadImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		message.what = _messageID;
		message.setData(bundle);
		Game.getGameHandler().sendMessage(message);
	}

	public void openBrowser() {
		// "url" is required. An empty url does nothing, and a missing key or bad JSON only prints
		// the exception.
		String param = HandlerManager.getHandlerManager().getParam("openBrowser");
		try {
			Log.v("LuaCallManager", "openBrowser() param:"+param);
			JSONObject json = new JSONObject(param);
			String url = json.getString("url");
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Game.mActivity.getApplicationContext().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void takeScreenShotAndSaveToLocal(){
		try {
			String param = HandlerManager.getHandlerManager().getParam("takeScreenShotAndSaveToLocal");
			JSONObject json = new JSONObject(param);
			
			
			String _fileName = json.getString("title");
			// x and y default to 0 via optInt. A missing or non-positive width or height switches
			// the capture to the full mWidth by mHeight surface; for example {"title":"a"}
			// captures from 0,0 at full size.
			int x = json.optInt("x");
			int y = json.optInt("y");
			int width = json.optInt("width");
			int height = json.optInt("height");
			if (width <=0 || height <=0) {
				width = Game.mActivity.mWidth;
				height = Game.mActivity.mHeight;
			}
			Bitmap img = ScreenShotUtil.saveGLPixels(x, y, width, height,Bitmap.Config.ARGB_8888);
			Map<String,Integer> _result = new HashMap<String,Integer>();
			_result.put("flag", 1);//1成功返回，0失败返回
			// The flag-1 event is sent once the pixels are read and before the async save starts,
			// so it reports the capture, not the file write. Any exception earlier, including a
			// missing "title", sends no event at all.
			HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotAndSaveToLocal",new JsonUtil(_result).toString());
			ImageTools.savePhotoToSDCardAsync(img, _fileName);
		} catch (Exception e) {
			
		}
	}
	public void saveImageToPhotoAlbum() {
		try {
			String param = HandlerManager.getHandlerManager().getParam("saveImageToPhotoAlbum");
			JSONObject json = new JSONObject(param);
			String path = json.getString("imagePath");
			// The saved name is the name returned by ImageTools.getFileName with ".png" appended,
			// whatever the source file's own extension.
			String fileName = ImageTools.getFileName(path) + ".png";
			ImageTools.savePhotoToSDCardAsync(path, fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void uploadFeedbackImage() {
		sendMessage("uploadFeedbackImage", HandlerManager.HANDLER_UPLOAD_FEEDBACK_IMAGE);
	}
	private void chooseImage() {
		sendMessage("chooseImage", HandlerManager.HANDLER_CHOOSE_IMAGE);
	}
	
	protected void getCallAppParam() {
		// The parameter is cleared right after it is read, so a second call in a row stores ""
		// instead of the same value again.
		Dict.setString("getCallAppParam", "param", Game.getCallAppParam());
		Game.setCallAppParam("");//清空跳转scheme
	}
}
