/*
 * Wraps the system clipboard in static methods that pick an API by SDK level: HONEYCOMB and above
 * uses the content ClipboardManager, lower versions use the text one. init must run first to fetch
 * the manager. Before that, clean and setText do nothing and getText returns "".
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;

public class Clipboard{
	
	private static android.text.ClipboardManager clipboardManagerText; // 2.3的版本只保存字符串
	@SuppressWarnings("deprecation")
	private static android.content.ClipboardManager clipboardManagerContent; // 3.0开始可以保存各种类型

	public static final String DICT_NAME = "lanveria_clipboard";

	public static final String KEY_TEXT_ID = "text";
	
	
	@SuppressWarnings("deprecation")
	public static void init(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			clipboardManagerContent = (android.content.ClipboardManager) activity
					.getSystemService(activity.CLIPBOARD_SERVICE);
		} else {
			clipboardManagerText = (android.text.ClipboardManager) activity
					.getSystemService(activity.CLIPBOARD_SERVICE);
		}
	}

	public static void clean() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (clipboardManagerContent!= null) {
				// Clearing is done by setting an empty plain-text clip with no label.
				clipboardManagerContent.setPrimaryClip(ClipData.newPlainText(null, ""));
			}
		} else {
			if (clipboardManagerText!= null) {
				clipboardManagerText.setText(null);
			}
		}
	}

	public static void setText(String text) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (clipboardManagerContent!= null) {
				// The clip is labelled with KEY_TEXT_ID.
				clipboardManagerContent.setPrimaryClip(ClipData.newPlainText(KEY_TEXT_ID, text));
			}
		} else {
			if (clipboardManagerText!= null) {
				clipboardManagerText.setText(text);
			}
		}
	}

	public static String getText() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (clipboardManagerContent!= null && clipboardManagerContent.hasPrimaryClip()) {
				ClipData clipData = clipboardManagerContent.getPrimaryClip();
				// Only the first item of the clip is read.
				ClipData.Item item = clipData.getItemAt(0);
				// 非文本内容（如图片、URI）没有文字
				CharSequence itemText = item.getText();
				if (itemText != null) {
					return itemText.toString();
				}
			}
		} else {
			if (clipboardManagerText!= null && clipboardManagerText.hasText()) {
				return clipboardManagerText.getText().toString();
			}
		}
		// Returned when there is no clip, the item has no text, or init was never called.
		return "";
	}

}
