package com.lanveria.app.common;

import android.app.Activity;

/**
 * Runs an OnThreadTask in the background, with a progress dialog while tips is not empty.
 */
public class ThreadTask {

	public static void start(final Activity act, String tips, final boolean enableAbort, final OnThreadTask task) {
		task.tips = tips;
		// The wrapper is built and executed on the UI thread, whatever thread calls start.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SyncTaskSimpleWrap(act, task, enableAbort).execute();
			}
		});
	}
}
