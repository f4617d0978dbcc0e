package com.lanveria.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: a new message replaces the one still showing.
 */
public class LanveriaToast {

	private static final LanveriaToast INSTANCE = new LanveriaToast();

	private Toast mToast;

	public static LanveriaToast getInstance() {
		return INSTANCE;
	}

	public void show(Context context, String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, duration);
		mToast.show();
	}
}
