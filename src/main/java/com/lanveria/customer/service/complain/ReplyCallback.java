/*
 * Second stage of a history load: it holds the history response while reply templates are fetched,
 * then stores the parsed templates on the fragment, marks them loaded and shows the held history.
 */
package com.lanveria.customer.service.complain;

import android.util.Log;

import java.util.HashMap;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

import okhttp3.Call;

class ReplyCallback extends StringCallback {
	final HistoryCallback historyCallback;
	final String result;
	
	ReplyCallback(HistoryCallback historyCallback, String result) {
		this.historyCallback = historyCallback;
		this.result = result;
	}

	@Override
	public void onError(Call arg0, Exception e) {
		// If the reply templates cannot be loaded, the history is still shown, with no templates
		// when none were loaded before.
		if (historyCallback.fragment.replyMap == null) {
			historyCallback.fragment.replyMap = new HashMap<String, String>();
		}
		historyCallback.fragment.showHistory(result, historyCallback.isNotify);
		
	}

	@Override
	public void onResponse(String s) {
		Log.d("MenuFragment", "service reply : s: " + s);
		// The parse result replaces replyMap and replyLoaded becomes true, so later history loads
		// skip this fetch until showHistory resets it.
		historyCallback.fragment.replyMap = ReplyParser.parseReplies(s);
		historyCallback.fragment.replyLoaded = true;
		historyCallback.fragment.showHistory(result, historyCallback.isNotify);
	}

}
