/*
 * Runs the game's activity, which sets up services in CreateApp: a main-thread handler, version
 * fields, the launch data, signal-strength listeners, the SDK helper and the start dialog. Lua's
 * calls post messages to that handler. Ids 3 and 4 are handled in the handler itself, and route
 * passes every other id to the helper that does its work. Results go back to Lua through
 * luaCallEvent queued on the Lua thread. Repeating Lua timers are runnables that repost themselves
 * on the same handler. Lifecycle events go to GodSDKHelper and, while it is shown, to the start
 * dialog; activity results are dispatched by request code.
 */
package com.lanveria.enginedlqp.maindevelop;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lanveria.app.AppStartDialog;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LoadingSceneDialog;
import com.lanveria.app.debug.Log;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.GameSystemInfo;
import com.lanveria.app.sys.SimStrengthPhoneStateListener;
import com.lanveria.app.sys.WifiStrengthBroadcastReceiver;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.Dict;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.godsdk.GodSDKShareHelper;
import com.lanveria.entity.godsdk.GodSDKWechatHelper;
import com.lanveria.entity.QRUtil.QRUtil;
import com.lanveria.entity.secrecy.SecrecyViewUtil;
import com.lanveria.extension.Clipboard;
import com.lanveria.extension.Telephone;
import com.lanveria.util.AppUtil;
import com.lanveria.util.PermissionUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ToolKit;
import com.lanveria.widget.LanveriaToast;
import com.lanveria.widget.LoadingDialog;
import com.tallalix.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The game's activity: sets up the services the engine and Lua use, shows the start screen until
 * Lua closes it, and hands the activity's events to the helpers that take them.
 */
public class Game extends GameActivity {
	/**
	 * Message ids that GameHandler handles itself, before any routing.
	 */
	private static final int HANDLER_CLOSE_START_SCREEN = 3;
	private static final int HANDLER_EXIT = 4;

	/**
	 * Filled from the package info in CreateApp; they stay at their defaults if that lookup fails.
	 */
	public static int versionCode;
	public static String versionName;
	/**
	 * Set in CreateApp, so the timer methods and getGameHandler need CreateApp to have run first.
	 */
	private static Handler sGameHandler;
	/**
	 * Holds the launch intent's data URI as text; setCallAppParam turns null into "", so the
	 * getter never returns null.
	 */
	private static String sCallAppParam = "";
	/**
	 * Maps each timer id to its pending runnable so ClearTimeout can find and cancel it.
	 */
	private static final Map<Integer, Runnable> sTimers = new HashMap<>();
	private AppStartDialog mStartDialog;
	private LoadingSceneDialog mLoadingScene;
	private LoadingDialog mLoadingDialog;
	private final WifiStrengthBroadcastReceiver mWifiStrength = new WifiStrengthBroadcastReceiver();
	private final SimStrengthPhoneStateListener mSimStrength = new SimStrengthPhoneStateListener();
	/**
	 * Set only after both listeners are registered, so onDestroy unregisters only what was
	 * registered.
	 */
	private boolean mListening;

	/**
	 * Casts the shared activity field, so this is valid only while that field holds a Game.
	 */
	public static Game getInstance() {
		return (Game) mActivity;
	}

	/** The handler, on the main thread, for the messages Lua's calls send to the game. */
	public static Handler getGameHandler() {
		return sGameHandler;
	}

	public static String getCallAppParam() {
		return sCallAppParam;
	}

	public static void setCallAppParam(String param) {
		sCallAppParam = param == null ? "" : param;
	}

	/** Sends Lua the event "SystemTimer" with the timer's id every seconds seconds until cleared. */
	public static void SetTimeout(final int id, final int seconds) {
		// Clearing first means a second call with the same id replaces the old timer instead of
		// adding another.
		ClearTimeout(id);
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent("SystemTimer", String.valueOf(id));
					}
				});
				// The tick reposts itself after each event, so the timer repeats until
				// ClearTimeout removes it.
				sGameHandler.postDelayed(this, seconds * 1000L);
			}
		};
		sTimers.put(id, tick);
		// The long multiply keeps large values from overflowing int: 5 seconds becomes 5000 ms.
		sGameHandler.postDelayed(tick, seconds * 1000L);
	}

	public static void ClearTimeout(int id) {
		// Removing the entry and the pending callback together stops the next tick; an unknown id
		// does nothing.
		Runnable tick = sTimers.remove(id);
		if (tick != null) sGameHandler.removeCallbacks(tick);
	}

	/**
	 * repeat is an index into pattern where vibration loops, or -1 to play it once.
	 */
	public static void vibrate(long[] pattern, int repeat) {
		((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
	}

	@Override
	public boolean CreateApp(Bundle savedInstanceState) {
		// When the parent declines, nothing below runs and the engine does not start.
		if (!super.CreateApp(savedInstanceState)) return false;
		sGameHandler = new GameHandler();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Launch data from the starting intent becomes the call parameter; onNewIntent updates it
		// later.
		readCallAppParam(getIntent());
		// The signal strengths that HandlerManager reports to Lua are kept up to date by these two.
		registerReceiver(mWifiStrength, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mSimStrength,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Marks both registrations as done for onDestroy.
		mListening = true;
		Clipboard.init(this);
		GodSDKHelper.getInstance().init();
		// The helper is initialised before its onCreate is called.
		GodSDKHelper.getInstance().onCreate();
		mStartDialog = new AppStartDialog(this);
		// The dialog stays up until Lua sends HANDLER_CLOSE_START_SCREEN and it closes, which
		// calls splashScreenFinish.
		mStartDialog.show();
		return true;
	}

	/** Also publishes the version and, when the APK has changed since the last run, records its install time. */
	@Override
	public void OnSetEnv() {
		// The parent publishes its environment first; the version and install time are added after
		// it.
		super.OnSetEnv();
		new GameSystemInfo().setVersion();
		// A missing key reads as 0, so the install time is recorded only when replaceInstall is
		// set and nonzero.
		if (Dict.getInt("android_app_info", "replaceInstall", 0) != 0) GameSystemInfo.setApkInstallTime();
	}

	private void readCallAppParam(Intent intent) {
		// An intent without data leaves the previous parameter in place.
		if (intent != null && intent.getData() != null) setCallAppParam(intent.getData().toString());
	}

	/** Called by the start screen once it has closed: tells Lua. */
	public void splashScreenFinish() {
		// Clearing the field stops onResume and onPause from driving a dialog that has closed.
		mStartDialog = null;
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kSplashScreenFinish, "");
			}
		});
	}

	private static class GameHandler extends Handler {
		GameHandler() {
			// Bound to the main looper, so messages run on the UI thread whatever thread posts
			// them.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// game can be null when the current activity is not set, so each use checks it.
			Game game = getInstance();
			switch (msg.what) {
				case HANDLER_CLOSE_START_SCREEN:
					AppUtil.getInstance().setLuaHasInit(true);
					// Lua's first load has finished, so the start dialog can close.
					if (game != null && game.mStartDialog != null) game.mStartDialog.dismissOnLuaLoaded();
					break;
				case HANDLER_EXIT:
					// Quitting goes through the SDK when it requires it; otherwise the process
					// ends here.
					if (GodSDKHelper.getInstance().isQuitRequired()) {
						GodSDKHelper.getInstance().quit();
					} else {
						terminateProcess();
					}
					break;
				default:
					if (game != null) game.route(msg);
					break;
			}
		}
	}

	/**
	 * Lua's calls that need the main thread, and the results helpers hand back: each message id to
	 * the class that does its work (README: the ids not offered and why).
	 */
	private void route(Message msg) {
		// data is null when the message has no "data" extra; jsonValue then returns "".
		final String data = msg.getData().getString("data");
		switch (msg.what) {
			case HandlerManager.HANDLER_SHOW_LOADING_SCENE:
				// Loading dialogs are created on first use and reused after that.
				if (mLoadingScene == null) mLoadingScene = new LoadingSceneDialog(this);
				mLoadingScene.show();
				break;
			case HandlerManager.HANDLER_CLOSE_LOADING_SCENE:
				if (mLoadingScene != null) mLoadingScene.dismiss();
				break;
			case HandlerManager.HANDLER_SHOW_LOADING_DIALOG:
			case HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG:
				if (mLoadingDialog == null) mLoadingDialog = new LoadingDialog(this);
				// The file-load dialog takes its text from the "tips" extra; the plain one reads
				// "msg" from the JSON data.
				mLoadingDialog.showDialog(msg.what == HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG
						? msg.getData().getString("tips") : jsonValue(data, "msg"));
				break;
			case HandlerManager.HANDLER_CLOSE_LOADING_DIALOG:
			case HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG:
				if (mLoadingDialog != null) mLoadingDialog.dismiss();
				break;
			case HandlerManager.HANDLER_SHOW_TOAST:
				// optString turns numbers into text, so {"msg":"hi","long":1} and "long":"1" both
				// give a long toast; anything else gives a short one.
				LanveriaToast.getInstance().show(this, jsonValue(data, "msg"),
						"1".equals(jsonValue(data, "long")) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				break;
			case HandlerManager.HANDLER_PRELOAD_SOUND:
			case HandlerManager.HANDLER_DOWNLOAD_FILE:
				// Sound preloading and file downloads are passed back to HandlerManager with their
				// data.
				HandlerManager.getHandlerManager().handler(msg.what, data, "");
				break;
			case HandlerManager.HANDLER_OPEN_SECRECY:
			case HandlerManager.HANDLER_OPEN_HELP:
				// Secrecy and help views share one view helper, built from the same data.
				SecrecyViewUtil.getInstance().init(data);
				break;
			case HandlerManager.HANDLER_CLOSE_SECRECY:
				SecrecyViewUtil.getInstance().delView();
				break;
			case HandlerManager.HANDLER_HIDE_WEBVIEW:
				SecrecyViewUtil.getInstance().hideWebView();
				break;
			case HandlerManager.HANDLER_NEW_WEBVIEW:
				EmbedWebView.instance.newWebView(data);
				break;
			case HandlerManager.HANDLER_SET_WEBVIEWURL:
				EmbedWebView.instance.setWebViewUrl(data);
				break;
			case HandlerManager.HANDLER_GOBACK_WEBVIEW:
				EmbedWebView.instance.goBackWebView();
				break;
			case HandlerManager.HANDLER_DEL_WEBVIEW:
				EmbedWebView.instance.delView(data);
				break;
			case HandlerManager.HANDLER_HIDE_EMBED_WEBVIEW:
				EmbedWebView.instance.hideView();
				break;
			case HandlerManager.HANDLER_SHOW_EMBED_WEBVIEW:
				EmbedWebView.instance.showView();
				break;
			case HandlerManager.HANDLER_AUTO_DIAL:
				Telephone.autoDial(this, data);
				break;
			case HandlerManager.HANDLER_AUTO_SELECT_DIAL:
				Telephone.autoSelectDial(this, data);
				break;
			case HandlerManager.HANDLER_OPEN_SMS:
				// SMS text comes from its own "text" extra, and null becomes "".
				String text = msg.getData().getString("text");
				SmsUtil.OpenSms(this, text == null ? "" : text);
				break;
			case HandlerManager.HANDLER_OPEN_SMS_EDIT:
				SmsUtil.openSmsEdit(this, data);
				break;
			case HandlerManager.HANDLER_OPEN_NET_SETTINGS:
				ToolKit.setNetworkMethod();
				break;
			case HandlerManager.OPEN_PERMISSION_SETTING:
				PermissionUtil.getInstance().openPermissionSetting(data);
				break;
			case HandlerManager.START_SCAN_QR:
				QRUtil.getInstance().scanQR();
				break;
			case HandlerManager.HANDLER_SHARE_RESULT:
				// Share results arrive as bundle extras and reach Lua as a JSON object.
				toLua(HandlerManager.kShareResultCallBack, bundleJson(msg.getData()));
				break;
			case HandlerManager.HANDER_OPEN_SHARE_APP_RESULT:
				toLua(HandlerManager.kOpenShareAppCallBack, bundleJson(msg.getData()));
				break;
			case HandlerManager.HANDLER_CREATE_QR_RESULT:
				// QR and customer-service results carry their text in msg.obj instead of the
				// bundle.
				toLua(HandlerManager.CALLBACK_CREATE_QR, (String) msg.obj);
				break;
			case HandlerManager.HANDLER_SCAN_QR_RESULT:
				toLua(HandlerManager.CALLBACK_SCAN_QR, (String) msg.obj);
				break;
			case HandlerManager.HANDLER_CUSTOMER_SERVICE_CALLBACK:
				toLua(HandlerManager.kCustomerServiceCallBack, (String) msg.obj);
				break;
			default:
				// Ids with no case are logged and dropped.
				Log.d("Game", "message " + msg.what + " is not offered");
				break;
		}
	}

	/** One value of Lua's JSON parameter as text, "" when it is missing or the parameter is not JSON. */
	private static String jsonValue(String json, String key) {
		try {
			// A null or malformed parameter throws inside the try and yields "", as does a missing
			// key.
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	private static String bundleJson(Bundle bundle) {
		// The TreeMap adds keys in sorted order: {b=2, a="x"} becomes {"a":"x","b":2}.
		Map<String, Object> values = new TreeMap<>();
		for (String key : bundle.keySet()) values.put(key, bundle.get(key));
		return new JSONObject(values).toString();
	}

	/** Hands a result to Lua on the Lua thread. */
	private void toLua(final String event, final String result) {
		// Messages run on the main thread, but luaCallEvent must run on the Lua thread, so the
		// call is queued there.
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(event, result);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch whose intent carries data replaces the call parameter before the SDK sees the
		// intent.
		readCallAppParam(intent);
		GodSDKHelper.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GodSDKHelper.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GodSDKHelper.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start dialog pauses and resumes with the activity until it has closed.
		if (mStartDialog != null) mStartDialog.restartByParent();
		GodSDKHelper.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mStartDialog != null) mStartDialog.stopByParent();
		GodSDKHelper.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GodSDKHelper.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed before super.onDestroy, while the system services are still
		// reachable.
		if (mListening) {
			unregisterReceiver(mWifiStrength);
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mSimStrength, PhoneStateListener.LISTEN_NONE);
		}
		GodSDKHelper.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK sees every result first; the request codes below are then checked one by one.
		GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (requestCode == HandlerManager.AR_OPEN_QQ_REQUEST_CODE) {
			GodSDKShareHelper.getInstance().onOpenQQResult(true);
		} else if (requestCode == HandlerManager.AR_OPEN_WEIXIN_REQUEST_CODE) {
			GodSDKWechatHelper.onOpenWeiXinResult(true);
		} else if (requestCode == HandlerManager.AR_SCAN_QR_REQUEST_CODE) {
			// Success means RESULT_OK; the scanned text is null when no intent came back.
			QRUtil.getInstance().responseScanQR(resultCode == RESULT_OK,
					data == null ? null : data.getStringExtra(CaptureActivity.EXTRA_RESULT));
		}
		// The image picked or captured for a Lua function goes back to it through the image gallery.
		if (resultCode == RESULT_OK && requestCode == ImageGallery.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			// A captured photo is already written at savePath, so that file is sent.
			ImageGallery.sendFileToLua(new File(ImageGallery.savePath), ImageGallery.savePath);
		} else if (resultCode == RESULT_OK && requestCode == ImageGallery.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
			// A picked image arrives as a Uri and is resolved to a file; one that cannot be
			// resolved is not sent.
			File picked = BitmapUtils.getFileFromUri(this, data.getData());
			if (picked != null) ImageGallery.sendFileToLua(picked, ImageGallery.savePath);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GodSDKHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
