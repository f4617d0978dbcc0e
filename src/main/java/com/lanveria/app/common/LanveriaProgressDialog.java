/*
 * Builds a modal spinner dialog in code: a horizontal row holding a progress bar and the tip text,
 * which a touch outside does not close. Callers use the static show to build and display it in one
 * step. setOnCancelListener adapts the platform cancel callback to the no-argument listener
 * declared here.
 */
package com.lanveria.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with the task's tips; Back cancels it and tells the listener.
 */
public class LanveriaProgressDialog extends Dialog {

	public interface onCancelListener {
		void onCancel();
	}

	private LanveriaProgressDialog(Activity activity, String tips) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Paddings are raw pixels, not density-independent units, so the spacing looks smaller on
		// denser screens.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(tips);
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// Only the outside touch is blocked; Back still cancels the dialog, which fires any
		// listener set below.
		setCanceledOnTouchOutside(false);
	}

	public static LanveriaProgressDialog show(Activity activity, String tips) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(activity, tips);
		dialog.show();
		return dialog;
	}

	/**
	 * Goes through the dialog's single cancel slot, so it replaces any listener set earlier; the
	 * listener must not be null, since it is called without a check.
	 */
	public void setOnCancelListener(final onCancelListener listener) {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}
}
