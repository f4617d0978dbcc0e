/*
 * Posts a toast with the caller's duration to the main looper. Callers on any thread can use it,
 * and the toast appears after the current main-thread work.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public class MessageToastUtil {

	public static void show(final Context context, final String msg, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
