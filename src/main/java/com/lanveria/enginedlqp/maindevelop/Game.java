package com.lanveria.enginedlqp.maindevelop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.lanveria.app.AppStartDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.lanveria.customerservice.ImageGallery;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.godsdk.GodSDKShareHelper;
import com.lanveria.entity.godsdk.GodSDKWechatHelper;
import com.lanveria.extension.Clipboard;
import com.lanveria.util.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity: sets up the services the engine and Lua use, shows the start screen until
 * Lua closes it, and hands the activity's events to the helpers that take them.
 */
public class Game extends GameActivity {
	private static final int HANDLER_CLOSE_START_SCREEN = 3;
	private static final int HANDLER_EXIT = 4;

	public static int versionCode;
	public static String versionName;
	private static Handler sGameHandler;
	private static String sCallAppParam = "";
	private static final Map<Integer, Runnable> sTimers = new HashMap<>();
	private AppStartDialog mStartDialog;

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
				sGameHandler.postDelayed(this, seconds * 1000L);
			}
		};
		sTimers.put(id, tick);
		sGameHandler.postDelayed(tick, seconds * 1000L);
	}

	public static void ClearTimeout(int id) {
		Runnable tick = sTimers.remove(id);
		if (tick != null) sGameHandler.removeCallbacks(tick);
	}

	public static void vibrate(long[] pattern, int repeat) {
		((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
	}

	@Override
	public boolean CreateApp(Bundle savedInstanceState) {
		if (!super.CreateApp(savedInstanceState)) return false;
		sGameHandler = new GameHandler();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		readCallAppParam(getIntent());
		Clipboard.init(this);
		GodSDKHelper.getInstance().init();
		GodSDKHelper.getInstance().onCreate();
		mStartDialog = new AppStartDialog(this);
		mStartDialog.show();
		return true;
	}

	private void readCallAppParam(Intent intent) {
		if (intent != null && intent.getData() != null) setCallAppParam(intent.getData().toString());
	}

	/** Called by the start screen once it has closed: tells Lua. */
	public void splashScreenFinish() {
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
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Game game = getInstance();
			switch (msg.what) {
				case HANDLER_CLOSE_START_SCREEN:
					AppUtil.getInstance().setLuaHasInit(true);
					if (game != null && game.mStartDialog != null) game.mStartDialog.dismissOnLuaLoaded();
					break;
				case HANDLER_EXIT:
					if (GodSDKHelper.getInstance().isQuitRequired()) {
						GodSDKHelper.getInstance().quit();
					} else {
						terminateProcess();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
		GodSDKHelper.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (requestCode == HandlerManager.AR_OPEN_QQ_REQUEST_CODE) {
			GodSDKShareHelper.getInstance().onOpenQQResult(true);
		} else if (requestCode == HandlerManager.AR_OPEN_WEIXIN_REQUEST_CODE) {
			GodSDKWechatHelper.onOpenWeiXinResult(true);
		}
		// The image picked or captured for a Lua function goes back to it through the image gallery.
		if (resultCode == RESULT_OK && requestCode == ImageGallery.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			ImageGallery.sendFileToLua(new File(ImageGallery.savePath), ImageGallery.savePath);
		} else if (resultCode == RESULT_OK && requestCode == ImageGallery.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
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
