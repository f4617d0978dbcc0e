/*
 * Routes share requests from the game to the GodSDK share component and reports the results to the
 * game handler as Bundle messages. For the qq and weixin channels, share first checks that the
 * target app is installed; if it is missing it shows a toast and reports failure at once,
 * otherwise it installs a fresh listener and hands the content to the SDK. Each listener callback
 * and each early failure ends in onGetShareResult, which delivers the result and then removes the
 * listener, so initListeners has to run again before every SDK share. qqShareWebPage and qqShare
 * build the JSON content for the qq channel, while openQQ launches the QQ app and reports failures
 * through onOpenQQResult.
 */
package com.lanveria.entity.godsdk;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.widget.LanveriaToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKShareHelper {
	
	/** 1：图册+ url； 2：仅图片； 3：单声道；4：应用； 其他：单声道*/
	public static int QQ_SHARE_TYPE_IAMGE_AND_URL = 1;
	public static int QQ_SHARE_TYPE_ONLY_IAMGE = 2;
	public static int QQ_SHARE_TYPE_MUSIC = 3;
	public static int QQ_SHARE_TYPE_APP = 4;

	private static String TAG = "GodSDKShareHelper";
	private static GodSDKShareHelper instance = null;

	private GodSDKShareHelper() {
	}

	public static GodSDKShareHelper getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new GodSDKShareHelper();
		}
	}

	/**
	 * Replaces any listener already set on the SDK, and the listener it installs maps onComplete
	 * to success and both onCancel and onError to failure, keeping only the channel.
	 */
	private void initListeners() {
		GodSDKShare.getInstance().setShareListener(new ShareListener() {
			
			@Override
			public void onComplete(CallbackStatus status, String channel, int code) {
				Log.d(TAG, "onComplete="+status.getMsg());
				onGetShareResult(true,channel,status);
			}
			
			@Override
			public void onCancel(CallbackStatus status, String channel, int code) {
				Log.d(TAG, "onCancel="+status.getMsg());
				onGetShareResult(false,channel,status);
			}
			
			@Override
			public void onError(CallbackStatus status, String channel, int code) {
				Log.d(TAG, "onError="+status.getMsg());
				onGetShareResult(false,channel,status);
			}
		});
		
	}

	/**
	 * The status argument is never read, and share passes null for it when the app is missing.
	 */
	private void onGetShareResult(boolean isSuccess,String shareChannel, CallbackStatus status) {
		Log.v(TAG, "onGetShareResultisSuccess = " + isSuccess+ " adsChannel = " + shareChannel);
		Message msg = Message.obtain();
		msg.what = HandlerManager.HANDLER_SHARE_RESULT;
		Bundle bundle = new Bundle();
		bundle.putInt("isSuccess", isSuccess?1:0);
		bundle.putString("shareChannel", shareChannel);
		msg.setData(bundle);
		Log.v(TAG, "onGetShareResult");
		// handleMessage is called directly, so the game handler runs on the thread that reported
		// the result, and only after it returns is the listener cleared.
		Game.getGameHandler().handleMessage(msg);
		
		//使用结束之后解除监听器
		GodSDKShare.getInstance().setShareListener(null);
	}

	
	/**
	 * 是否已经安装QQ
	 * @return
	 */
	public boolean isSupportQQ() {
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("activity", Game.mActivity);
			// Any exception, including a null or non-Boolean result from the SDK failing to unbox
			// or cast, is treated as not installed.
			return (Boolean)GodSDKShare.getInstance().callSpecialMethod("qq", "isSupportQQ", args, null);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 检测手机安装QQ情况
	 */
	public void onOpenQQResult(boolean bInstalled) {	
		// The toast appears only when QQ is missing, but the game is sent a resultCode of 1 or 0
		// in both cases.
		if(!bInstalled)
		{
			LanveriaToast.getInstance().show(Game.mActivity, "你还未安装QQ", Toast.LENGTH_SHORT);
		}

		Message msg = Message.obtain();
		msg.what = HandlerManager.HANDER_OPEN_SHARE_APP_RESULT;
		Bundle bundle = new Bundle();
        bundle.putString("openShareChannel", "qq");
        bundle.putInt("resultCode", bInstalled ? 1 : 0);
        msg.setData(bundle);
        Game.getGameHandler().handleMessage(msg);
	}

	/**
	 * 打开QQ
	 */
	public void openQQ() {
		try {
			Intent intent;
			PackageManager packageManager = Game.mActivity.getPackageManager();

			// The installed-package list is only walked for logging and has no part in choosing
			// the activity.
			List<PackageInfo> pakageinfos = packageManager.getInstalledPackages(0);

			for (PackageInfo packageInfo : pakageinfos) {
				Log.v("package = ", packageInfo.packageName);
			}

			// When the package is not installed this throws, and the catch below reports the open
			// as failed.
			PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mobileqq", 0);

			intent = new Intent(Intent.ACTION_MAIN, null);
			intent.setPackage(packageInfo.packageName);

			List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

			// next() throws when no activity matches, which also lands in the catch and reports
			// failure; only the first matching activity is started.
			ResolveInfo ri = apps.iterator().next();

			if (ri != null) {
				String pkgName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				ComponentName compName = new ComponentName(pkgName,
						className);
				intent2.setComponent(compName);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Game.mActivity.startActivityForResult(intent2, HandlerManager.AR_OPEN_QQ_REQUEST_CODE);
			}
			else
			{
				onOpenQQResult(false);
			}
		} catch (Exception e) {
			onOpenQQResult(false);
		}
	}

	/**
	 * qq分享
	 * 
	 * @param type 1：分享给QQ好友；2：分享到QQ空间； 其他：QQ好友
	 * @param shareType QQ_SHARE_TYPE_IAMGE_AND_URL 图册 + url；QQ_SHARE_TYPE_ONLY_IAMGE 仅图片；QQ_SHARE_TYPE_MUSIC 单声道；QQ_SHARE_TYPE_APP 应用；其他：单声道 
	 * @param title 标题
	 * @param summary 摘要
	 * @param imageUrl 图片地址
	 * @param appName 应用名字
	 * @param extarFlag 其它信息
	 * @param targetUrl 跳转链接
	 * @param audioUrl 声音链接
	 */
	public void qqShare(int type, int shareType, String title, String summary,
			String imageUrl, String appName, int extarFlag, String targetUrl,
			String audioUrl) {
		try {
			// Every argument goes in under its own parameter name, and the resulting string is the
			// content passed to share on the qq channel.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("shareType", shareType);
			jsonObject.put("title", title);
			jsonObject.put("summary", summary);
			jsonObject.put("imageUrl", imageUrl);
			jsonObject.put("appName", appName);
			jsonObject.put("extarFlag", extarFlag);
			jsonObject.put("targetUrl", targetUrl);
			jsonObject.put("audioUrl", audioUrl);
			Log.v(TAG, "qqShare " + jsonObject.toString());

			share(jsonObject.toString(), "qq");
		} catch (JSONException e) {
			Log.v(TAG,"qqShare failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * QQ网页分享
	 * @param params JSON参数
	 */
	public void qqShareWebPage(String params){
		try {
			JSONObject jsonObject = new JSONObject(params);
			
			/** 1：分享给QQ好友；2：分享到QQ空间； 其他：QQ好友*/
			int type = jsonObject.getBoolean("isSendToFriendsCircle")? 2:1; 
			// Web pages always use the image-plus-URL share type, and true for
			// isSendToFriendsCircle selects type 2 while false selects type 1.
			int shareType = QQ_SHARE_TYPE_IAMGE_AND_URL;
			String title = jsonObject.getString("title"); //标题
			String summary = jsonObject.getString("desc"); //详细描述
			String imageUrl = jsonObject.getString("imageUrl"); //网络图片链接
			PackageManager packageManager = Game.mActivity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(Game.mActivity.getPackageName(), 0);
			// The app name is read from this app's own label, not taken from params.
			String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			int extarFlag = 0;
			String targetUrl = jsonObject.getString("targetUrl"); //点击本次分享之后到达的目标网址
			String audioUrl = "";
			qqShare(type, shareType, title, summary, imageUrl, appName, extarFlag, targetUrl, audioUrl);
		} catch (Exception e) {
		}
		
	}

	/**
	 * @param content 具体信息
	 * @param channel 渠道
	 */
	public void share(String content, String channel) {
		// For qq the toast is shown before the failure is reported, while the weixin branch below
		// reports first and toasts afterwards.
		if ("qq".equals(channel) && !getInstance().isSupportQQ()) {
			LanveriaToast.getInstance().show(Game.mActivity, "你还未安装QQ", Toast.LENGTH_SHORT);
			onGetShareResult(false, channel, null);
		}
		else if("weixin".equals(channel) && !GodSDKWechatHelper.isSupportWeixin())
		{	
			onGetShareResult(false, channel, null);
			Log.d(TAG,"你还未安装微信");
			LanveriaToast.getInstance().show(Game.mActivity, "你还未安装微信", Toast.LENGTH_SHORT);
		}
		else
		{
			// The listener is set only on this path, so the onGetShareResult calls above run with
			// no SDK listener to clear beyond any left from an earlier share.
			initListeners();			
			GodSDKShare.getInstance().share(Game.mActivity, content,
					channel);
		}
	}



	
}
