/*
 * Shows a bundled HTML page from the app's assets in a WebView laid over the game activity, inside
 * a rectangle given as JSON. init reads the screen size, then the parameters, and then builds or
 * reuses the view. A single WebView is kept in the singleton. hideWebView only hides it, while
 * delView destroys it so that the next init builds a new one.
 */
package com.lanveria.entity.secrecy;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SecrecyViewUtil {
	public static SecrecyViewUtil mInstance = null;
	private WebView mWebView;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * The target rectangle in pixels, taken from the "x", "y", "w" and "h" parameters and applied
	 * as padding on the WebView's parent.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private String forwhat;
	private String htmlFileName;
	private String htmlstr;
	private final static String FORWHAT_ABOUTUS = "aboutus";
	private final static String FORWHAT_GAMEHELP = "gamehelp";

	public static SecrecyViewUtil getInstance() {
		if (mInstance == null) {
			mInstance = new SecrecyViewUtil();
		}
		return mInstance;
	}

	/**
	 * The rectangle is applied only when the view is first built. A later init with a new
	 * rectangle therefore keeps the old placement until delView drops the view.
	 */
	private void initView() {
		if (mWebView == null) {
			RelativeLayout mWebViewLayout = new RelativeLayout(Game.mActivity);
			mWebView = new WebView(Game.mActivity) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// Back is passed to the game's GL view and consumed, so it acts as the game's
					// back key instead of WebView history navigation.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& GameActivity.mActivity.mGLView != null) {
						GameActivity.mActivity.mGLView.onKeyDown(keyCode, event);
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			mWebView.setBackgroundColor(0); // 设置背景色
			// setOverScrollMode is called through reflection. If the call fails, the error is only
			// printed and the view is still used.
			Class<?> cl = mWebView.getClass();
			@SuppressWarnings("rawtypes")
			Class partypes[] = new Class[1];
			partypes[0] = Integer.TYPE;
			Method m;
			try {
				m = cl.getMethod("setOverScrollMode", partypes);
				m.invoke(mWebView, View.OVER_SCROLL_NEVER);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mWebViewLayout.addView(mWebView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// For a 1920x1080 screen with x=100, y=50, w=800 and h=600, the right padding is
			// 1920-800-100=1020 and the bottom padding is 1080-600-50=430. This leaves an 800x600
			// area at (100,50).
			mWebViewLayout.setPadding(x, y, mScreenWidth - width - x,
					mScreenHeight - height - y);

			// A full-screen outer layout is added on top of the activity's existing content.
			RelativeLayout mAllWebViewLayout = new RelativeLayout(
					Game.mActivity);
			mAllWebViewLayout.addView(mWebViewLayout);
			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Game.mActivity.addContentView(mAllWebViewLayout, l2);
		} else {
			clearData();
		}
		mWebView.setVisibility(View.VISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String loadUrl = "";
		// Any forwhat other than "aboutus", including null, selects the help directory.
		if(FORWHAT_ABOUTUS.equals(forwhat)){
			loadUrl = "file:///android_asset/html/about/"+htmlFileName+".html";
		}else{
			loadUrl = "file:///android_asset/html/help/"+htmlFileName+".html";
		}
		// With an empty or null file name, no URL is loaded and the view is still made visible.
		if(!TextUtils.isEmpty(htmlFileName)){
			Log.d("cmlanche", loadUrl);
			mWebView.loadUrl(loadUrl);
		}
	}
	
	/**
	 * 清理当前WebView显示的内容
	 */
	public void clearData(){
		if(mWebView!=null){
			mWebView.removeAllViews();
		}
	}
	
	/**
	 * 删除WebView视图
	 */
	public void delView(){
		if(mWebView!=null){
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
		// Clearing the field makes the next init build a fresh view hierarchy.
		mWebView = null;
	}

	public void hideWebView() {
		if (mWebView != null) {
			// The WebView and its page are kept, so the next init reuses them.
			mWebView.setVisibility(View.GONE);
		}
	}

	public void init(String param) {
		// This order is required because initView's padding depends on both the screen size and
		// the parsed rectangle.
		initScreen(Game.mActivity);
		initData(param);
		initView();
	}

	public void initData(String param) {
		try {
			// optInt returns 0 for a missing key. getString throws for a missing "forwhat" or
			// "htmlfileName", and the catch then leaves those fields, and htmlFileName after a
			// missing forwhat, at their previous values. Invalid JSON keeps every field from the
			// previous call.
			JSONObject jsonObject = new JSONObject(param);

			x = jsonObject.optInt("x");
			y = jsonObject.optInt("y");
			width = jsonObject.optInt("w");
			height = jsonObject.optInt("h");

			htmlstr = jsonObject.optString("html", "");

			forwhat = jsonObject.getString("forwhat");
			htmlFileName = jsonObject.getString("htmlfileName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initScreen(AppActivity context) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics gives the full display size, including system bars, so the padding is
		// measured against the whole screen.
		context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

}
