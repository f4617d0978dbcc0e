package com.lanveria.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toast, shown on the main thread; a new one replaces the one still showing.
 */
public class LanveriaToast {
	private static final LanveriaToast instance = new LanveriaToast();
	private Toast mToast;

	public static LanveriaToast getInstance() {
		return instance;
	}

	public void show(final Context context, final String text, final int duration) {
		// Posting to the main looper lets any thread call show. mToast is touched only in here, on
		// the main thread, so it needs no lock.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The toast still showing is cancelled first, so toasts don't queue up.
				if (mToast != null) mToast.cancel();
				mToast = Toast.makeText(context, text, duration);
				mToast.show();
			}
		});
	}
}
