/*
 * Lifecycle hooks a plugin can hand out; ActivityAgent calls each one on every plugin that returns
 * a listener, passing the host activity and, for results and intents, the other arguments
 * unchanged.
 */
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifeCycleListener {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onRestart(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
