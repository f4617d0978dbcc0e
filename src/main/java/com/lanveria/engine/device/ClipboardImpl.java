/*
 * Reads and writes plain text on the system clipboard through static methods. init() must run
 * first; until then getString returns an empty string and setString does nothing.
 */
package com.lanveria.engine.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardImpl {

	private static ClipboardManager clipboard = null;

	/**
	 * Reads only the first item of the primary clip; a missing clip, missing text or any Throwable
	 * yields an empty string.
	 */
	public static String getString() {
		String str = "";
		if (clipboard != null) {
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				ClipData.Item item = clip.getItemAt(0);
				try {
					CharSequence s = item.getText();
					if (s != null) {
						if (s instanceof String) {
							str = (String) s;
						} else {
							str = s.toString();
						}
					}
				} catch (Throwable th) {
				}
			}
		}
		return str;
	}

	public static void init() {
		clipboard = (ClipboardManager) Device.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static void setString(String str) {
		if (clipboard != null) {
			// Replaces the whole primary clip, with an empty label.
			clipboard.setPrimaryClip(ClipData.newPlainText("", str));
		}
	}

}
