/*
 * Stand-in for the share apps' SDKs (channels qq and weixin; none can be had here): one plugin per
 * channel, named in assets/godsdk/config.json with params {"channel": name}. A share sends the
 * content as text to the channel's app (com.tencent.mobileqq, com.tencent.mm) for a result: the app
 * answering RESULT_OK is a complete, anything else a cancel; content that is not JSON, or an app
 * that is not installed, is an error. isSupportQQ answers whether the app is installed.
 */
package com.lanveria.godsdk.stub;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.Map;

import org.json.JSONObject;

public class StubSharePlugin extends StubPlugin implements SharePluginProtocol {
	private static final int REQUEST_SHARE = 4201;
	private ShareListener pending;

	public StubSharePlugin() {
		super("channel", "qq", PluginType.SHARE);
	}

	public String getShareChannel() {
		return name;
	}

	private String appPackage() {
		return "weixin".equals(name) ? "com.tencent.mm" : "com.tencent.mobileqq";
	}

	public void share(Activity activity, String content, ShareListener listener) {
		// The content goes as plain text through ACTION_SEND, while the QQ and WeChat SDKs share
		// through their own APIs.
		Intent send = new Intent(Intent.ACTION_SEND).setPackage(appPackage()).setType("text/plain");
		try {
			send.putExtra(Intent.EXTRA_TEXT, new JSONObject(content).toString());
		} catch (Exception e) {
			answer(listener, -1, "content is not JSON");
			return;
		}
		if (activity.getPackageManager().resolveActivity(send, 0) == null) {
			answer(listener, -2, appPackage() + " is not installed");
			return;
		}
		pending = listener;
		activity.startActivityForResult(send, REQUEST_SHARE);
	}

	private void answer(final ShareListener listener, final int code, String msg) {
		final CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(code);
		status.setMsg(msg);
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (code == 0) listener.onComplete(status, name, code);
				else if (code == 1) listener.onCancel(status, name, code);
				else listener.onError(status, name, code);
			}
		});
	}

	public Object isSupportQQ(Map<String, Object> params, SpecialMethodListener listener) {
		try {
			((Activity) params.get("activity")).getPackageManager().getPackageInfo(appPackage(), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return new ActivityLifeCycleListener() {
			// WeChat's SDK reports a share result to the app's WXEntryActivity, not through
			// onActivityResult.
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				if (requestCode != REQUEST_SHARE || pending == null) return;
				answer(pending, resultCode == Activity.RESULT_OK ? 0 : 1, "share result " + resultCode);
				pending = null;
			}

			public void onCreate(Activity activity) {
			}

			public void onStart(Activity activity) {
			}

			public void onResume(Activity activity) {
			}

			public void onPause(Activity activity) {
			}

			public void onStop(Activity activity) {
			}

			public void onDestroy(Activity activity) {
			}

			public void onRestart(Activity activity) {
			}

			public void onNewIntent(Activity activity, Intent intent) {
			}

			public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
			}
		};
	}
}
