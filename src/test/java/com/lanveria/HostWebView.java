package com.lanveria;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view (robolectric.properties): it gives its UI thread's handler, as a phone's
 * WebView does; Robolectric's own gives none.
 */
@Implements(android.webkit.WebView.class)
public class HostWebView extends ShadowWebView {
	/**
	 * Each call returns a new handler on the main looper, so work posted through it runs when a
	 * test idles that looper.
	 */
	@Implementation
	protected Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
