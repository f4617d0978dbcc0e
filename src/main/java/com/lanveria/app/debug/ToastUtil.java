package com.lanveria.app.debug;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for SDK call results while testing a channel.
 */
public class ToastUtil {

	private static final ToastUtil INSTANCE = new ToastUtil();

	public static ToastUtil getInstance() {
		return INSTANCE;
	}

	public void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
