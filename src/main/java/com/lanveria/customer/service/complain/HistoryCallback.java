/*
 * Routes a complaint history response to the fragment. If reply templates are not loaded yet, it
 * first requests them with a ReplyCallback holding the response; otherwise it calls showHistory
 * directly, passing isNotify through. A response arriving after the fragment lost its activity is
 * dropped, and a failed request is only logged.
 */
package com.lanveria.customer.service.complain;

import android.util.Log;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

import okhttp3.Call;

class HistoryCallback extends StringCallback {

	HistoryCallback(ComplainFragment fragment, boolean isNotify){
		this.fragment = fragment;
		this.isNotify = isNotify;
	}
	
	final ComplainFragment fragment;
	final boolean isNotify;

	@Override
	public void onError(Call arg0, Exception e) {
		Log.e("MenuFragment", "obtainUserAdviceHistroy failed.");
		e.printStackTrace();
	
	}

	@Override
	public void onResponse(String response) {
		Log.d("MenuFragment", "obtainUserAppealHistroy success isNotify="
				+ isNotify + ";data=" + response);
		if (fragment.getActivity() == null) {
			Log.d("MenuFragment", "------------requireData activity is null");
			return;
		}
		if (!fragment.replyLoaded) {
			fragment.complainApi.obtainServiceComplainReply(new ReplyCallback(this, response));
		} else {
			fragment.showHistory(response, isNotify);
		}
	}

}
