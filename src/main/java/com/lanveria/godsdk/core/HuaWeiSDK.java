/*
 * Connects the host's SDK plugin framework to Huawei HMS game services. initSDK stores the
 * listener and registers the application with HMS, then initHmsSDK starts the JOS game init and an
 * app update check. The init result reaches the listener asynchronously, and a successful init
 * also shows the Huawei buoy. The constructor creates the account and IAP sub-plugins, and
 * getPluginByType hands them out. The lifecycle listener forwards resume and pause to the account
 * plugin's float view, and it routes activity results by request code to the IAP or account
 * plugin.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HuaWeiSDK implements SDKPluginProtocol {
	private HuaweiApiClient apiClient;

	public HuaweiApiClient getApiClient() {
		return apiClient;
	}

	/**
	 * Set only by initSDK when it is passed a non-null listener, so a later call with null keeps
	 * the earlier listener. The init callbacks use the listener passed to initHmsSDK, not this
	 * field.
	 */
	private SDKListener initListener = null;

	public SDKListener getInitListener() {
		return initListener;
	}
	private HuaWeiAccountSDK mHuaWeiAccountSdk;
	private HuaWeiIAPSdk mHuaWeiIAPSdk;
	/**
	 * Both sub-plugins are created once here, so getPluginByType and the lifecycle forwarding
	 * always use the same instances. The account plugin is given a reference back to this object.
	 */
	public HuaWeiSDK() {
		mHuaWeiAccountSdk = new HuaWeiAccountSDK(this);
		mHuaWeiIAPSdk=new HuaWeiIAPSdk();
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		GodSDK.getInstance().getDebugger().d("Godsdk getActivityLifeCycleListener");
		return this.mActivityLifeCycleListner;
	}

	@Override
	public Object getPluginByType(PluginType pluginType) throws Exception {
		switch(pluginType) {
		case SDK:
			return this;
		case IAP: {
			return mHuaWeiIAPSdk;
		}
		case ACCOUNT: {
			return mHuaWeiAccountSdk;
		}
		default : 
			return null;
		}
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		GodSDK.getInstance().getDebugger().i("HuaWeiSDK初始化");
		if(listener != null) {
			this.initListener = listener;
		}
		// The application is registered with HMS before initHmsSDK creates any JOS client from the
		// activity.
		HuaweiMobileServicesUtil.setApplication(activity.getApplication());
		initHmsSDK(activity,listener);
		return true;
	}

	/**
	 * Starts both the game init and the update check, so a retry from the init failure handler
	 * also repeats the update check.
	 */
	public void initHmsSDK(final Activity activity, final SDKListener listener) {
		final AccountAuthParams params = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
		final JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
		ResourceLoaderUtil.setmContext(activity);
		initHMSGameSDK(activity,listener, params, appsClient);
		checkHMSUpdate(activity);
	}

	private void initHMSGameSDK(final Activity activity,final SDKListener listener, AccountAuthParams params, JosAppsClient appsClient) {
		// The anti-addiction onExit is reported through onInitFailed with main and sub status 0
		// and result "onExit", so a listener must read the extras to tell it apart from a real
		// init failure, which uses main status 100.
		Task<Void> init = appsClient.init(new AppParams(params, new AntiAddictionCallback() {
			@Override
			public void onExit() {
				GodSDK.getInstance().getDebugger().i("JosAppsClient onExit...");
				CallbackStatus cb = CallbackStatus.obtain();
				cb.setMsg("HuaWeiSDK: onExit ,在此处实现游戏防沉迷功能，如保存游戏、调用帐号退出接口");
				cb.setMainStatus(0);
				cb.setSubStatus(0);
				Map<String, Object> extras = new HashMap<String, Object>();
				extras.put("loginTag", "huawei_hms_cn");
				extras.put("result", "onExit");
				cb.setExtras(extras);
				if (listener != null) listener.onInitFailed(cb);
			}
		}));

		init.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				/**
				 * 此处设置TRUE，采取新浮标显示方式，用来展示华为浮标
				 */
				GodSDKHuaweiConstants.initSuccess=true;
				// showFloatWindowNewWay reads the shared initSuccess flag set just above, so the
				// flag must be set before this call.
				showFloatWindowNewWay(activity);
				GodSDK.getInstance().getDebugger().i("JosAppsClient onSuccess...");
				CallbackStatus cb = CallbackStatus.obtain();
				cb.setMsg("HuaWeiSDK初始化: onSuccess ,初始化成功");
				cb.setMainStatus(0);
				cb.setSubStatus(0);
				Map<String, Object> extras = new HashMap<String, Object>();
				extras.put("loginTag", "huawei_hms_cn");
				extras.put("result", "onSuccess");
				cb.setExtras(extras);
				if (listener != null) listener.onInitSuccess(cb);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				/**
				 * 此处设置false
				 */
				GodSDKHuaweiConstants.initSuccess=false;
				// A failure that is not an ApiException is reported without an HMS status code.
				int errorCode = 0;
				// Only an ApiException carries a status code. For example, status 907135003 starts
				// a fresh initHmsSDK and is still reported below with main status 100 and sub
				// status 907135003, so each such failure starts another init.
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					errorCode = apiException.getStatusCode();

					GodSDK.getInstance().getDebugger().i("JosAppsClient onFailure: "+errorCode);
					// 这两个错误码时重新初始化
					if (errorCode == 907135003 || errorCode == -10) {
						initHmsSDK(activity,listener);
					}
				}
				// Sent whether or not a retry was started, so a listener can get onInitFailed and
				// later onInitSuccess from the retried init.
				CallbackStatus cb = CallbackStatus.obtain();
				cb.setMsg("HuaWeiSDK初始化: onSuccess ,初始化失败: " + e.getMessage());
				cb.setMainStatus(100);
				cb.setSubStatus(errorCode);
				Map<String, Object> extras = new HashMap<String, Object>();
				extras.put("loginTag", "huawei_hms_cn");
				extras.put("result", "onFailure");
				cb.setExtras(extras);
				if (listener != null) listener.onInitFailed(cb);
			}
		});
	}

	/**
	 * 调用华为浮标
	 * @param activity
	 */
	private void showFloatWindowNewWay(Activity activity) {
		// The flag is static on GodSDKHuaweiConstants, so the buoy is shown only after the latest
		// init attempt succeeded.
		if (GodSDKHuaweiConstants.initSuccess) {
			Games.getBuoyClient(activity).showFloatWindow();
		}
	}

	/**
	 * The check is asynchronous and only onUpdateInfo acts on its result; the other three
	 * callbacks just log.
	 */
	public void checkHMSUpdate(final Activity activity) {
		AppUpdateClient appUpdateClient = JosApps.getAppUpdateClient(activity);
		appUpdateClient.checkAppUpdate(activity, new CheckUpdateCallBack() {
			@Override
			public void onUpdateInfo(Intent intent) {
				if(intent != null) {
					// Missing status or failcause extras fall back to UPDATE_DEFAULT_VALUE, so the
					// log line always has numbers.
					int status = intent.getIntExtra("status", GodSDKHuaweiConstants.UPDATE_DEFAULT_VALUE);
					int rtnCode = intent.getIntExtra("failcause",GodSDKHuaweiConstants.UPDATE_DEFAULT_VALUE);
					String rtnMessage = intent.getStringExtra("failreason");
					Serializable info = intent.getSerializableExtra("updatesdk_update_info");
					// The dialog appears only when the intent carries an ApkUpgradeInfo, and it is
					// always shown as non-forced.
					if(info instanceof ApkUpgradeInfo) {
						ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
						checkUpdatePop(activity,upgradeInfo,false);
					}
					GodSDK.getInstance().getDebugger().i("onUpdateInfo "+"status: "+status+", rtnCode: "+rtnCode+", rtnMessage: "+rtnMessage);
				}
			}
			@Override
			public void onMarketInstallInfo(Intent intent) {
				GodSDK.getInstance().getDebugger().i("onMarketInstallInfo ");
			}
			@Override
			public void onMarketStoreError(int i) {
				GodSDK.getInstance().getDebugger().i("onMarketStoreError : "+i);
			}
			@Override
			public void onUpdateStoreError(int i) {
				GodSDK.getInstance().getDebugger().i("onUpdateStoreError :  "+i);
			}
		});
	}

	/**
	 * Gets a new update client on each call and passes isForceUpdate straight to showUpdateDialog.
	 */
	public void checkUpdatePop(Activity activity, ApkUpgradeInfo info, boolean isForceUpdate) {
		AppUpdateClient appUpdateClient = JosApps.getAppUpdateClient(activity);
		appUpdateClient.showUpdateDialog(activity, info, isForceUpdate);
		GodSDK.getInstance().getDebugger().i("checkUpdatePop success");
	}


	/**
	 * Given to the host through getActivityLifeCycleListener. Only the create, resume, pause and
	 * activity-result callbacks do any work.
	 */
	private ActivityLifeCycleListener mActivityLifeCycleListner = new ActivityLifeCycleListener() {
		public void onCreate(Activity context) {
			GodSDK.getInstance().getDebugger().d("Godsdk onCreate");
		}
		
		public void onStart(Activity context) {
			
		}
		
		public void onResume(Activity context) {
			// Showing the float view on resume and hiding it on pause keeps it visible only while
			// the activity is in the foreground.
			mHuaWeiAccountSdk.showFloatView(context);
		}
		
		public void onPause(Activity context) {
			mHuaWeiAccountSdk.hideFloatView(context);
		}
		
		public void onStop(Activity context) {
			
		}
		
		public void onDestroy(Activity context) {
			
		}
		
		public void onNewIntent(Activity context, Intent intent) {
			
		}
		
		public void onRestart(Activity context) {
			
		}
		
		public void onActivityResult(Activity context, int requestCode,
				int resultCode, Intent data) {
			GodSDK.getInstance().getDebugger().i("Godsdk HuaWeiSDK onActivityResult: ");
			// Results are dispatched by request code. Codes other than the pay (payment, agreement,
			// payment sign-in) and sign-in codes are ignored.
			if(requestCode==GodSDKHuaweiConstants.REQ_CODE_BUYWITHPRICE||requestCode==4005||requestCode==GodSDKHuaweiConstants.REQ_CODE_LOGIN){
				mHuaWeiIAPSdk.payCallBack(context, requestCode,resultCode,data);
			}else if(requestCode==GodSDKHuaweiConstants.REQUEST_SIGN_IN_LOGIN||requestCode==GodSDKHuaweiConstants.REQUEST_SIGN_IN_LOGIN_CODE){
				mHuaWeiAccountSdk.loginCallBack(context, requestCode,resultCode,data);
			}
		}
		
		public void onRequestPermissionsResult(Activity context, int requestCode,
				String permissions[], int[] grantResults) {
			
		}
	};

	@Override
	public void release(Activity context) {
	}

	@Override
	public void quit(Activity context, final SDKListener quitListener) {
	}

	@Override
	public boolean isQuitRequired() {
		// Returning false tells the host that no quit flow is needed; quit and release do nothing.
		return false;
	}
}
