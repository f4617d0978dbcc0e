package com.lanveria.engine.made;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.engine.device.Device;

/**
 * The native engine's host activity. It creates the GL view, whose GL thread is the Lua thread,
 * and starts the engine there: OnBeforeLuaLoad, then OnSetEnv publishes the environment, then the
 * engine loads Lua.
 */
public class AppActivity extends Activity {
	private static AppActivity sInstance;
	private AppGLSurfaceView mGLView;

	public static AppActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so getInstance already works while the device services and the GL view are
		// set up.
		sInstance = this;
		// Activity request codes 200-203 and permission request codes 300-306 go to the device services.
		Device.getInstance().init(this, 200, 300);
		// Must exist before runOnLuaThread, which queues on it.
		mGLView = new AppGLSurfaceView(this);
		setContentView(mGLView);
		// The engine starts only when the app could be set up (not behind the keyguard).
		if (CreateApp(savedInstanceState)) {
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					// These three run in this order on one thread: OnSetEnv sees what
					// OnBeforeLuaLoad prepared, and the engine loads Lua after the environment is
					// published.
					OnBeforeLuaLoad();
					OnSetEnv();
					GhostLib.start();
				}
			});
		}
	}

	/** Sets up the app before the engine starts; false keeps the engine from starting. */
	public boolean CreateApp(Bundle savedInstanceState) {
		// Subclasses return false to keep the engine from starting.
		return true;
	}

	/** Hook: runs on the Lua thread before the engine loads Lua. */
	public void OnBeforeLuaLoad() {
	}

	/** Hook: runs on the Lua thread to publish the environment into Dict before Lua runs. */
	public void OnSetEnv() {
	}

	/** Hook: called from OnSetEnv once the install state is known. */
	public void clearAllExternalStorageWhenInstall() {
	}

	/** Hook: runs before the process is killed. */
	public void onBeforeKillProcess() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		Device.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Device.getInstance().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Device.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Device.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public AppGLSurfaceView getGLView() {
		return mGLView;
	}

	/** Runs r on the Lua thread, which is the GL thread. */
	public void runOnLuaThread(Runnable r) {
		// Valid only once onCreate has created the view; before that mGLView is null.
		mGLView.queueEvent(r);
	}
}
