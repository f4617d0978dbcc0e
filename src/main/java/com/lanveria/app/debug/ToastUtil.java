/*
 * Shows short toasts through one shared instance; show may be called from any thread, because each
 * toast is posted to the main looper and appears after the current main-thread work.
 */
package com.lanveria.app.debug;

import android.content.Context;
import android.widget.Toast;

/**
 * Short debug toasts, shown on the main thread.
 */
public class ToastUtil {
	private static final ToastUtil instance = new ToastUtil();

	public static ToastUtil getInstance() {
		return instance;
	}

	public void show(final Context context, final String text) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
