/*
 * Builds, shows and returns two AlertDialogs, each of whose buttons forwards to an optional
 * View.OnClickListener. The confirm dialog replaces its buttons' handling once shown, so it can
 * pass the button view on. The input dialog uses ordinary dialog listeners and passes the EditText
 * instead, first copying the typed text into the EditText's tag.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Small dialogs of the chat.
 */
public class DialogUtils {

	/** Shows msg with OK and cancel; each button hands its own view to the listener, if any. */
	public static AlertDialog showConfirmDialog(Activity activity, String msg, final View.OnClickListener ok, final View.OnClickListener cancel) {
		// The null listeners still make the builder create both buttons; their real handlers are
		// set in onShow.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// getButton returns the buttons only after the dialog is shown, hence onShow. A
				// View listener set here also replaces the automatic dismissal, so dismiss is
				// called explicitly before ok runs.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (ok != null) {
							ok.onClick(v);
						}
					}
				});
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (cancel != null) {
							cancel.onClick(v);
						}
					}
				});
			}
		});
		dialog.show();
		return dialog;
	}

	/** Asks for a line of text; the OK listener gets the text field, whose tag is the typed text. */
	public static AlertDialog showInputDialog(Activity activity, String okText, String cancelText, final View.OnClickListener onOk, final View.OnClickListener onCancel) {
		final EditText input = new EditText(activity);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(input)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						if (onOk != null) {
							// The text goes into the tag because the listener receives only a View
							// and can read it back with getTag; the tag is set only when onOk
							// exists.
							input.setTag(input.getText().toString());
							onOk.onClick(input);
						}
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						if (onCancel != null) {
							onCancel.onClick(input);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
