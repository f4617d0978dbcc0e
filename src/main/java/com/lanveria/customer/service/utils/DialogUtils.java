package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Small dialogs of the chat.
 */
public class DialogUtils {

	/** Shows msg with OK and cancel; each button hands its own view to the listener, if any. */
	public static AlertDialog showConfirmDialog(Activity activity, String msg, final View.OnClickListener ok, final View.OnClickListener cancel) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.setOnShowListener(d -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
				dialog.dismiss();
				if (ok != null) {
					ok.onClick(v);
				}
			});
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
				dialog.dismiss();
				if (cancel != null) {
					cancel.onClick(v);
				}
			});
		});
		dialog.show();
		return dialog;
	}

	/** Asks for a line of text; the OK listener gets a view whose tag is the text typed. */
	public static AlertDialog showInputDialog(Activity activity, String okText, String cancelText, final View.OnClickListener ok, final View.OnClickListener cancel) {
		final EditText input = new EditText(activity);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(input)
				.setPositiveButton(okText, null).setNegativeButton(cancelText, null).create();
		dialog.setOnShowListener(d -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
				dialog.dismiss();
				if (ok != null) {
					v.setTag(input.getText().toString());
					ok.onClick(v);
				}
			});
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
				dialog.dismiss();
				if (cancel != null) {
					cancel.onClick(v);
				}
			});
		});
		dialog.show();
		return dialog;
	}
}
