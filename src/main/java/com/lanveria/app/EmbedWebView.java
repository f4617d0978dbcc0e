/*
 * Shows one embedded WebView over the game activity, placed and sized from a JSON parameter, with
 * an optional loading overlay and an initially hidden back button. newWebView parses the
 * parameters, builds a FrameLayout holding the WebView and button, pads it so the WebView fills a
 * w by h box at (x, y), and loads the URL. Later calls can move it, show or hide it, navigate back
 * or destroy it. Page-finished and load-error states, and a back press with no history, are
 * reported to Lua as HandlerManager events posted on the Lua thread.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.godsdk.core.R;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Emweb 内嵌浏览器类
 ****/
public class EmbedWebView {



    /**
     * Built when the class is first used. The constructor reads GameActivity.mActivity to measure
     * the screen, so that activity must already be set by then.
     */
    static public EmbedWebView instance = new EmbedWebView();
    private WebHanlder mWebHanlder;
    private final String TAG = EmbedWebView.class.getSimpleName();
    /**
     * Static, so every instance shares the same WebView; init resets it to null and delView clears
     * it after destroying it.
     */
    private static WebView mWebView = null;
    /**
     * Full display size in pixels, refreshed by init and by every newWebView; the right and bottom
     * padding that bound the WebView are computed from it.
     */
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;

    @SuppressLint("JavascriptInterface")
    public EmbedWebView() {
        init(GameActivity.mActivity);
    }

    private void regetScreenSize(AppActivity activity){
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics gives the whole display, with system bars not subtracted, which matches
        // the content area that the padding is measured against.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @SuppressLint("JavascriptInterface")
    public void init(AppActivity activity) {
        regetScreenSize(activity);
        mWebView = null;
    }

    /**
     * Forces software rendering by calling setLayerType through reflection; any failure is printed
     * and otherwise ignored.
     */
    public static void setLayerType(WebView webView) {
        try {
            Method method = WebView.class.getMethod("setLayerType",int.class,Paint.class);
            if (null != method) {
                method.invoke(webView, android.view.View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * False when no WebView exists, so callers need not check for null first.
     */
    public boolean canGoBackWebView() {
        return mWebView != null && mWebView.canGoBack();
    }

    /**
     * Needs the frame built by newWebView; after delView mInnerlayout is null. Example on a 1920
     * by 1080 screen with x=100, y=50, w=800, h=600: padding is 100, 50, 1920-800-100=1020 and
     * 1080-600-50=430.
     */
    public void changeWebViewPosAndSize(final int x,final int y,final int w,final int h)
    {
        Log.d("changeWebViewPosAndSize","Marlow: changeWebViewPosAndSize");
        // Right and bottom padding shrink the frame to a w by h box at (x, y), as in newWebView.
        mInnerlayout.setPadding(x, y, mScreenWidth - w - x, mScreenHeight - h - y);
    }

    /**
     * Sends an implicit Intent that carries only the URI. Any exception from startActivity, such
     * as no app handling the scheme, is turned into false.
     */
    public boolean deeplink(String data){
        Intent intent = new Intent();
        intent.setData(Uri.parse(data));
        try{
            Game.mActivity.startActivity(intent);
            return true;
        }catch (Exception err){
            return false;
        }
    }

    /***
     * delete webview
     */
    public void delView(final String url) {
        Log.v("Emweb", "delView");

        // The overlay is removed first, so it goes even when no WebView exists.
        hideLoading();

        // If only one of the two is null, no views are removed, but both fields are still cleared
        // below.
        if(mInnerlayout!=null && mWebView != null) {
            mInnerlayout.removeAllViews();
            mWebView.setVisibility(View.GONE);//不显示webView
            // The WebView is destroyed after it leaves the layout; it cannot be reused, which is
            // why the field is nulled right after.
            mWebView.destroy();
        }
        mWebView = null;
        mInnerlayout = null;
    }

    public ImageButton getBackBtn(){
        return btn;
    }

    public WebView getWebView() {
        return this.mWebView;
    }
    /**
     * Written by goBackWebView and read later by its Lua-thread Runnable, so it holds the result
     * of the most recent call.
     */
    boolean flag ;
    public void goBackWebView() {
        if (canGoBackWebView()) {
            mWebView.goBack();
            flag = true;
        }else{
            flag = false;
        }
        // Lua gets GoBackWebViewUrl with State 0 only when there was no history to go back to; a
        // successful back step sends nothing.
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                if(!flag){
                    Map<String,Object> map=new TreeMap() ;
                    map.put("State",0);
                    String result = new JsonUtil(map).toString();
                    HandlerManager.getHandlerManager().luaCallEvent("GoBackWebViewUrl", result);
                }
            }
        });
    }

    /**
     * 隐藏等待界面
     * */
    public void hideLoading() {
        // The overlay was added with addContentView, so it has a parent here. Clearing the field
        // makes repeated calls do nothing.
        if (mLoadingView != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        }
        mLoadingView = null;
    }

    /**
     * Only hides the view; the page, frame and button stay in place, and showView makes it visible
     * again.
     */
    public void hideView() {
        if (mWebView != null){
            Log.v("Emweb", "hide");

            mWebView.setVisibility(View.GONE);//不显示webView
        }
    }

    /**
     * 1 shows the spinner at creation and again on every page start. It is an instance field so
     * the WebViewClient below can read it.
     */
    int isNeedLoading ;//1: 加载时需要显示转圈
    public void newWebView(final String param) {

        // Measured again because the screen size can change between calls.
        regetScreenSize(GameActivity.mActivity);
        JSONObject obj;
        int x=0;
        int y=0;
        int w=0;
        int h=0;
        int bx=0;
        int by=0;
        String url=null;
        String tip=null;
        int mid=0;
        long money = 0 ;

        // Every listed key is required; a missing or mistyped one prints the error and returns
        // before any view is created.
        try {
            obj = new JSONObject(param);
            x = obj.getInt("x");
            y = obj.getInt("y");
            w = obj.getInt("w");
            h = obj.getInt("h");
            bx = obj.getInt("bx");
            by = obj.getInt("by");
            // bw and bh must be present, but their values are discarded; the button size is fixed
            // below.
            obj.getInt("bw");
            obj.getInt("bh");
            url = obj.getString("url");
            tip = obj.getString("tip");
            mid = obj.getInt("mid");
            money = obj.getLong("money");
            // Nested so that a missing isNeedLoading falls back to 1 instead of aborting the whole
            // call.
            try {
                isNeedLoading = obj.getInt("isNeedLoading") ;
            }catch (JSONException e) {
                e.printStackTrace();
                isNeedLoading = 1 ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return ;
        }

        mWebView = new WebView(GameActivity.mActivity){
            long lastTime = 0;

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back is passed to the game's GL view when it exists, so the game handles it
                // instead of WebView history.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(GameActivity.mActivity.mGLView != null){
                        GameActivity.mActivity.mGLView.onKeyDown(keyCode, event);
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {

                // ignore a touch-down coming within 500ms of the previous one
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: downs at 1000 ms and 1300 ms; the second is dropped and
                        // lastTime stays 1000, so a down at 1600 ms (gap 600) passes. Returning
                        // false for a down means the view receives no other events from that
                        // gesture.
                        long curTime = System.currentTimeMillis();
                        long timeDiff = curTime - lastTime;
                        if (timeDiff < 500) {
                            return false;
                        } else {
                            lastTime = curTime;
                        }
                        break;
                }
                return super.onTouchEvent(event);
            }
        };

        mWebView.getSettings().setDomStorageEnabled(true);
        String dir = GameActivity.mActivity.getApplicationContext().getDir("cache",
                0).getPath();
        mWebView.getSettings().setAppCachePath(dir);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // This cache mode is replaced further down according to network availability.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mInnerlayout = new FrameLayout(GameActivity.mActivity);
        // Added before the button, so the FrameLayout draws the button on top of the page.
        mInnerlayout.addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        btn = new ImageButton(GameActivity.mActivity);
        FrameLayout.LayoutParams llayoutParams=null;
        // Margins count from inside the frame's padding, so the 93 by 93 px button sits at screen
        // position (x+bx, y+by).
        llayoutParams=new FrameLayout.LayoutParams(93,93);
        llayoutParams.leftMargin = bx;
        llayoutParams.topMargin = by;

        btn.setBackgroundResource(R.id.lanveria_kefu_contact_show);
        // Stays invisible here; getBackBtn exposes it so it can be changed elsewhere.
        btn.setVisibility(View.INVISIBLE);
        mInnerlayout.addView(btn,llayoutParams);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                goBackWebView();
            }
        });
        // Same padding formula as changeWebViewPosAndSize; x+w and y+h are expected to fit within
        // the screen.
        mInnerlayout.setPadding(x, y, mScreenWidth - w - x, mScreenHeight - h - y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView stacks the frame above the game view; the loading overlay, added next,
        // goes above the frame.
        GameActivity.mActivity.addContentView(mInnerlayout, layoutParams);

        // The tip is shown here. The onPageStarted call passes null but returns early because the
        // overlay already exists, so the tip text is kept.
        if (isNeedLoading == 1)
            showLoading(tip);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // The overscroll mode is set through reflection. Failure is only logged.
            mWebView.getClass().getMethod("setOverScrollMode",
                    new Class[]{int.class}).invoke(mWebView, View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodException localNoSuchMethodException) {
            localNoSuchMethodException.printStackTrace();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        WebSettings localWebSettings = mWebView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSupportZoom(false);
        localWebSettings.setUseWideViewPort(true);
        // When offline, cached pages are used even if stale instead of failing straight away.
        if (NetworkUtil.isNetworkAvailable(GameActivity.mActivity)) {
            localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            localWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setBuiltInZoomControls(false);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // mid and money are set on the handler before its JavaScript interface is added.
        mWebHanlder = new WebHanlder(GameActivity.mActivity, this);
        mWebHanlder.setMid(mid);
        mWebHanlder.setMoney(money);
        mWebHanlder.addJSInterface();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                // Resends form data every time without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // Focus is requested only if the view is visible, so a page that finishes loading
                // while hidden does not take input.
                if (view.getVisibility() == View.VISIBLE) {
                    view.requestFocus();
                }
                Log.v(TAG, "webview onPageFinished succes--url=" + url);
                setWebState(STATE_FINISHED);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isNeedLoading == 1) {
                    showLoading(null);
                }
            }

            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                // Hides the overlay, loads an empty URL and reports STATE_ERROR to Lua, mirroring
                // onPageFinished's report of STATE_FINISHED.
                EmbedWebView.this.hideLoading();
                mWebView.loadUrl("");
                Log.v(TAG, "webview onReceivedError------error--failingUrl--" + failingUrl);
                setWebState(STATE_ERROR);
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                Log.d(TAG, "webview onReceivedSslError-------" + error.toString());
                // Cancelling aborts the load on any certificate error; the error is only logged.
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading---1---" + request.toString());
                // On API 21 and up this forwards to the String overload, so both callbacks follow
                // the same URL rules.
                if(Build.VERSION.SDK_INT >= 21){
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "webview shouldOverrideUrlLoading---2----" + url);
                // indexOf(...) == 0 is a prefix test. The app scheme and any URL beginning with
                // "tel" return false, so the WebView handles them itself.
                if (url.indexOf(lanveriaSchemes) == 0) {
                    return false;
                } else if (url.indexOf("tel") == 0) {
                    return false;
                } else if(url.indexOf("mqqopensdkapi://") == 0){
                    // The QQ scheme opens an external app, then goBackWebView steps the page back,
                    // and a toast appears if no app could take the intent.
                    boolean ret = deeplink(url);
                    goBackWebView();
                    if(!ret){
                        Toast.makeText(GameActivity.mActivity,"未安装QQ或安装的版本不支持",Toast.LENGTH_SHORT).show();
                    }
                    return false;
                } else {
                    // Every other URL is loaded explicitly into this same WebView, and true tells
                    // the WebView it was handled.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        if (isNeedLoading == 1)
            mWebView.setVisibility(View.VISIBLE);
        Log.d(TAG, "webview setWebChromeClient------网活动页1："+url);
        mWebView.loadUrl(url);
    }

    /**
     * Values sent as "state" in the onWebState event.
     */
    public static int STATE_FINISHED = 1;
    public static int STATE_ERROR = 2;

    /**
     * Posted to the Lua thread; the payload is {"state":1} on finish or {"state":2} on error.
     */
    public void setWebState(int state) {
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new TreeMap();
                map.put("state", state);
                String json = new JsonUtil(map).toString();
                HandlerManager.getHandlerManager().luaCallEvent("onWebState", json);
            }
        });
    }

    public void setWebViewUrl(String param) {
        JSONObject obj = null;
        String url = null;
        try {
            obj = new JSONObject(param);
            if (obj != null)
                url = obj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parsing happens before this check, so a parse error is only printed, and with no WebView
        // the call does nothing.
        if (mWebView == null)
            return;
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }
    /**
     * Prefix checked on every navigation; URLs starting with it stay with the WebView.
     */
    static public String lanveriaSchemes = "lanveria://ddz/";
    View mLoadingView;
    private FrameLayout mInnerlayout;
    private ImageButton btn;

    public void showLoading(final String tips) {
        // Returns early while an overlay exists, so there is only ever one and the first text set
        // stays.
        if (mLoadingView != null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        mLoadingView = LayoutInflater.from(GameActivity.mActivity).inflate(R.string.appkefu_insert_sd_card,  null);
        TextView txt = ((TextView)mLoadingView.findViewById(androidx.loader.R.id.text));
        // A null or blank tip falls back to the default loading text.
        txt.setText(tips == null || tips.trim().equals("") ? "加载中" : tips);

        GameActivity.mActivity.addContentView(mLoadingView, layoutParams);

        WindowManager wm = (WindowManager) GameActivity.mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Sizes scale with screen height against an 800 px base, multiplying before dividing. At
        // 1080 px: diameter 56*1080/800=75, text 43, vertical padding 21, text margin 54, each
        // truncated by integer division.
        int diameter = 56 * screenHeight / 800;
        int textSize = 32 * screenHeight / 800;
        int verticalPadding = 16 * screenHeight / 800;
        int textMargin = 40 * screenHeight / 800;

        View main = mLoadingView.findViewById(com.lanveria.customer.service.R.id.main);
        ProgressBar progress = (ProgressBar) mLoadingView.findViewById(com.lanveria.customer.service.R.id.progress);
        // Left padding uses the text size and right padding the spinner diameter, so the box grows
        // with the screen too.
        main.setPadding(textSize, verticalPadding, diameter, verticalPadding);
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progress.getLayoutParams();
        progressParams.width = diameter;
        progressParams.height = diameter;
        progress.setLayoutParams(progressParams);
        LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) txt.getLayoutParams();
        txtParams.setMargins(textMargin, 0, 0, 0);
        // Pixel units, because textSize is already scaled to the screen and must not be scaled
        // again by density.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Only changes visibility; it has no effect before newWebView or after delView.
     */
    public void showView() {

        Log.v("Emweb", "showView");

        if (mWebView != null)
            mWebView.setVisibility(View.VISIBLE);//显示webView
    }
}
