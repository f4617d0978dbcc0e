package com.lanveria.engine.device;

import android.widget.Toast;

/**
 * Shows a toast for native code on the UI thread. duration is Toast.LENGTH_SHORT or LENGTH_LONG;
 * a gravity of 0 keeps the system's position.
 */
public class ToastImpl {
	public static void showToast(final String text, final int duration, final int gravity) {
		// Toast needs a thread with a Looper, and native callers may come from any other thread.
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(Device.getActivity(), text, duration);
				if (gravity != 0)
					toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
}
