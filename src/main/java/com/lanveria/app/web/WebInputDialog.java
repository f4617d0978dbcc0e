/*
 * Pops an alert holding an editable field prefilled with the given text. The callback given at
 * construction receives the edited text only when the positive button is pressed. The negative
 * button, Back and an outside touch report nothing.
 */
package com.lanveria.app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Text input asked for by a web page: shows the page's text, hands back what the user confirms.
 */
public class WebInputDialog {

	public interface WebInputDialogCallBack {
		void onCallBack(String result);
	}

	private final Context mContext;
	private final WebInputDialogCallBack mCallBack;

	public WebInputDialog(Context context, WebInputDialogCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	public void showDialog(String text) {
		final EditText edit = new EditText(mContext);
		edit.setText(text);
		// Puts the cursor after the last character, so typing appends to the prefilled text.
		edit.setSelection(edit.getText().length());
		new AlertDialog.Builder(mContext)
				.setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallBack.onCallBack(edit.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
