/*
 * Lets a native engine place and drive WebView overlays on the activity. The engine talks to it
 * through the static methods and hears back through the two native callbacks. Each WebViewParam
 * holds one view's settings and its live views. The setters only store values; loadUrl or loadData
 * then post _loadUrl to the UI thread, which tears down the previous view tree and builds a new
 * one. Page scripts reach native code through JsInterface (registered as "lanveria_webview") and
 * JsLog (registered as "log"). Events and script calls are handed to the engine on its render
 * thread.
 */
package com.lanveria.engine.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import org.json.JSONObject;

/**
 * Holds the shared constants, the static entry points and the inner classes. The factory methods
 * below are used by WebViewParam's field initializers, so every param gets its helper objects when
 * it is constructed.
 */
public class WebViewImpl{

	public WebViewParam	createParam	()	{
		return new WebViewParam();
	}
	public JsInterface createJS(WebViewParam param)	{
		return new JsInterface(param);
	}
	public LoadingView createLoadingView(){
		return new LoadingView();
	}
	public ButtonView createButtonView() {
		return new ButtonView();
	}
	
	/**
	 * The single outer instance every WebViewParam is bound to; inner classes need an enclosing
	 * instance, so the static create goes through it.
	 */
	private static WebViewImpl s_Impl = new WebViewImpl();
	
	/**
	 * Settings are written by the static setters on the caller's thread and read on the UI thread
	 * when _loadUrl runs. A change only takes effect on the next load.
	 */
	public class WebViewParam
	{
		public int				id;
		public int				x;						// 坐标
		public int				y;
		public int				width;					// 网页尺寸
		public int				height;					//
		/**
		 * TOP_LEFT and TOP_RIGHT also make createLayout inset the page; ButtonView creates a
		 * button only when this is greater than 0.
		 */
		public int				closeBtnPos = -1;		// 关闭按钮的位置，-1表示不显示关闭按钮
		public String			closeBtnImageFile;		// 关闭按钮的图片（path）
		public int				closeBtnW;				// 关闭按钮的尺寸
		public int				closeBtnH;
		public boolean			hasLoadingBar = false;	//是否有默认的loading
		public boolean			enableCache = false;	// 是否开启缓存
		public boolean			enableBackOrForward = false;
		public boolean 			enableBackKey = false;
		public boolean 			enableVScroll = true;
		public boolean 			enableHScroll = false;
		/**
		 * Applied only when isSetBackgroundColor is true, and _loadUrl clears that flag, so the
		 * color covers a single load.
		 */
		public int				backgroundColor = 0;            //透明色
		public boolean			isSetBackgroundColor = false;
		/**
		 * LOAD_IMAGE_ALL loads every image; any other value blocks network images unless the
		 * network type equals LOAD_IMAGE_WIFI at load time.
		 */
		public int            	loadImageFlag = 0;		// 加载图片
		
		/**
		 * Milliseconds, because it is passed to sendEmptyMessageDelayed; zero or less removes the
		 * loading view at once.
		 */
		public int loadingCloseTimeout = 0;//关闭loading的时间
		
		public boolean			enableRefresh = false;  // 是否支持下拉刷新
		public String			refreshTitleUp;         // 下拉刷新标题，松手刷新
		public String			refreshTitleDown;       // 下拉刷新标题，下拉刷新
		public String			refreshImageUp;         // 下拉刷新图片,向上的箭头图
		public String 			refreshImageDown;       // 下拉刷新图片,向下的箭头图
		public int 				refreshImageW;   		// 下拉刷新图片尺寸
		public int 				refreshImageH;
		public String 			refreshSubTitle;        // 下拉刷新副标题描述，用于显示刷新时间或刷新结果
		
		/**
		 * Created anew by every _loadUrl and set to null by destroyLayout; a non-null layout means
		 * the views are attached to the activity.
		 */
		public WebView			webview		= null;
		public FrameLayout		layout		= null;
		public FrameLayout 		childLayout = null; // 用于调整客户端窗口范围用
		public SwipeRefreshLayout	swipeLayout = null;
		/**
		 * Passing this from a field initializer works because JsInterface only stores the
		 * reference.
		 */
		public JsInterface		jsObj		= createJS(this);
		public JsLog			jsLog		= new JsLog();
		public LoadingView		loadingView	= createLoadingView();
		public ButtonView		buttonView	= createButtonView();
		/**
		 * Non-null only while a delayed loading close is pending.
		 */
		public Handler handler = null;//关闭loading的handler
		/**
		 * Both listeners are kept here so destroyLayout can unregister them from the old webview's
		 * observer before it is destroyed.
		 */
		public ViewTreeObserver.OnScrollChangedListener scrollListener;
		public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
		/**
		 * An empty string makes _loadUrl call loadUrl; any other text is loaded with
		 * loadDataWithBaseURL. loadUrl and loadData set it before each load.
		 */
		public String data;
		public String url;
		public String loadingBarImageFile; // loading图片
		public int loadingBarImageW;
		public int loadingBarImageH;
		public String loadingBarText; // loading文字
		public boolean layerHardware = false;//硬件加速
		public boolean zoom = false;//是否支持网页放大操作
		
		/**
		 * Cancels the pending delayed close, so a timer started for an old page cannot remove a
		 * loading view shown for a new one.
		 */
		public void closeLoadingHandler(){
			if(handler !=null){
				handler.removeMessages(0);
				handler = null;
			}
		}
		
		/**
		 * Called when a page finishes or fails. For example, with a timeout of 800 the spinner
		 * stays up 800 ms after the page finishes, giving the page time to call close_loading
		 * itself.
		 */
		public void closeLoadingWithTimeout()
		{
			if (loadingCloseTimeout <= 0)
			{
				loadingView.destroy(this);
			}
			else
			{
				// The no-argument Handler binds to the current thread's looper; this runs from
				// WebViewClient callbacks on the UI thread.
				handler = new Handler(){
					public void handleMessage(Message msg) {
			        	loadingView.destroy(WebViewParam.this);
			        	handler = null;
		        	}
				};
				
				handler.sendEmptyMessageDelayed(0, loadingCloseTimeout);
			}
		}
		
		/**
		 * Does nothing if a layout already exists. When refresh is enabled, the webview goes into
		 * swipeLayout first, and swipeLayout takes its place below. The margins turn the
		 * full-screen layout into the requested rectangle. For example, on a 1080x1920 screen with
		 * x=40, y=100, w=1000, h=1600, the margins are 40, 100, 40 and 220.
		 */
		public void createLayout()
		{
			if (layout == null)
			{
				// 下拉刷新
				if (enableRefresh)
				{
					swipeLayout = new SwipeRefreshLayout(Device.getActivity());
					swipeLayout.hideColorProgressBar();
					HeaderView headView = HeaderView.create(this);
					swipeLayout.setHeadView(headView);
					// onCanRefreshing and onPulling only switch the header's state. onRefreshing
					// posts work that ends the spinner and reports EVENT_REFRESH to the engine;
					// reloading is left to the engine.
					swipeLayout.setOnPullListener(new OnPullListener() {
						public void onCanRefreshing(View view) {
							((HeaderView) view).update(false);
						}
						public void onPulling(View view) {
							((HeaderView) view).update(true);
						}
						public void onRefreshing(View view) {
							final HeaderView headerView = (HeaderView) view;
							// Created on the UI thread, so the zero-delay post runs after the
							// current touch handling has returned.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									swipeLayout.setRefreshing(false);
									Device.getInstance().runOnRenderThread(new Runnable() {
										public void run() {
											// 通知刷新事件，处理逻辑在引擎层
											nativeEvent(headerView.param.id, EVENT_REFRESH);
										}
									});
								}
							}, 0);
						}
					});
					// The webview now lives inside swipeLayout, so the branches below add
					// swipeLayout and not the webview.
					swipeLayout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				
				// 生成layout
				layout = new FrameLayout(Device.getActivity());
				layout.setBackgroundColor(0);
				
				DisplayMetrics dm = Device.getActivity().getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
		        int screenHeight = dm.heightPixels;
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(x, y, screenWidth - width - x, screenHeight - height - y);
				
				// addContentView puts the overlay above the activity's existing content.
				Device.getActivity().addContentView(layout, lp);
				
				// 关闭按钮在外侧时，网页四周留出半个按钮的边距
				if (TOP_LEFT == closeBtnPos || TOP_RIGHT == closeBtnPos)
				{
					childLayout = new FrameLayout(Device.getActivity());
					childLayout.setBackgroundColor(0);
					childLayout.setPadding(closeBtnW / 2, closeBtnH / 2, closeBtnW / 2, closeBtnH / 2);
					
					// 添加到顶级layout中
					layout.addView(childLayout);
					
					// 再把webview（或下拉刷新layout）添加到childLayout中
					if (enableRefresh)
						childLayout.addView(swipeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					else
						childLayout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				else
				{
					if (enableRefresh)
						layout.addView(swipeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					else
						layout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		}
		
		/**
		 * Works only while a layout exists; the webview is always set in _loadUrl before
		 * createLayout, so it is non-null here. Listeners are removed first because the observer
		 * is obtained from the webview about to be destroyed. Nulling every view field lets the
		 * next createLayout rebuild from scratch.
		 */
		public void destroyLayout()
		{
			if (layout != null)
			{
				// Called on the UI thread by close and _loadUrl. The layout's parent is the one
				// addContentView attached it to.
				ViewTreeObserver observer = webview.getViewTreeObserver();
				observer.removeOnScrollChangedListener(scrollListener);
				observer.removeOnGlobalLayoutListener(keyboardListener);
				ViewGroup rootLayout = (ViewGroup)(layout.getParent());
	    		rootLayout.removeView(layout);
	    		layout.removeAllViews();
	    		// 先隐藏webview再销毁
				webview.setVisibility(View.GONE);
	    		webview.destroy();
	    		webview = null;
	    		layout = null;
	    		swipeLayout = null;
	    		childLayout = null;
			}
		}
		
		/**
		 * Recomputes the margins with the same formula as createLayout, from the current x, y,
		 * width and height. It does not touch the button or loading views; setRect rebuilds those
		 * separately.
		 */
		public void resetLayout(){
			if (layout != null){
				 DisplayMetrics dm = Device.getActivity().getResources().getDisplayMetrics();
			     int screenWidth = dm.widthPixels;
			     int screenHeight = dm.heightPixels;
			     
			     FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)layout.getLayoutParams();
			     if (lp != null){
			    	 lp.setMargins(x, y, screenWidth - width - x, screenHeight - height - y);
					 layout.setLayoutParams(lp);
			     }
			     if (childLayout != null){
			    	 childLayout.setPadding(closeBtnW / 2, closeBtnH / 2, closeBtnW / 2, closeBtnH / 2);
			     }
			}
		}
	};
	
	/**
	 * One per param. A non-null rootLayout means the button is on screen, which makes create a
	 * no-op until destroy runs.
	 */
	public class ButtonView{

		private FrameLayout rootLayout = null;
		
		public ButtonView()
		{
			rootLayout = null;
		}
				
		public void create(final WebViewParam param){
			// Needs param.layout, so it must run after createLayout. A full-size transparent layer
			// is added last, so the button draws above the page.
			if (param.closeBtnPos > 0 && rootLayout == null && param.layout != null)
			{				
				// 生成按钮所在的layout
				rootLayout = new FrameLayout(Device.getActivity());
				rootLayout.setBackgroundColor(0);
					
				// 添加关闭按钮
				final ImageView btnClose = new ImageView(Device.getActivity());
				btnClose.setImageDrawable(Drawable.createFromPath(param.closeBtnImageFile));
				// 放到指定的位置
				if (TOP_LEFT == param.closeBtnPos || TOP_LEFT_INNER == param.closeBtnPos)
				{
					// The padding shrinks the layer to a button-sized box in one corner. For
					// example, with width 800, height 600 and a 60x60 button, TOP_LEFT pads (0, 0,
					// 740, 540). Every other positive position pads (740, 0, 0, 540), which puts
					// the box at top-right.
					rootLayout.setPadding(0, 0, param.width - param.closeBtnW, param.height - param.closeBtnH);
				}
				else
				{
					rootLayout.setPadding(param.width - param.closeBtnW, 0, 0, param.height - param.closeBtnH);
				}
				
				// Grays the image while pressed. Any ACTION_UP reports EVENT_CLOSE to the engine,
				// even if the finger slid off the button; ACTION_CANCEL only restores the color.
				btnClose.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								btnClose.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
								break;
								
							case MotionEvent.ACTION_UP:
								btnClose.setColorFilter(null);
								onWebViewEvent(param.id, EVENT_CLOSE);
								break;
								
							case MotionEvent.ACTION_CANCEL:
								btnClose.setColorFilter(null);
								break;
						}
						
						// 防止穿透
						return true;
					}
				});
				
				// 添加到rootLayout中
				rootLayout.addView(btnClose);
				
				// 把rootLayout加入主layout
				param.layout.addView(rootLayout);
			}
		}
		
		/**
		 * Safe to call repeatedly; the layout may already be gone when close or _loadUrl run it.
		 */
		public void destroy(WebViewParam param){
			if (rootLayout != null)
			{
				if(param.layout != null)
					param.layout.removeView(rootLayout);
	    		rootLayout = null;
			}
		}
	};
	
	/**
	 * Shows a spinning image, with optional text, centered over the page rectangle. A non-null
	 * rootLayout means it is showing.
	 */
	public class LoadingView{
		private RelativeLayout rootLayout = null;

		public LoadingView(){
			rootLayout = null;
		}

		public void create(WebViewParam param) {
			if(rootLayout == null && param.layout != null){
				rootLayout = new RelativeLayout(Device.getActivity());
				// Sized to the page's width and height; FrameLayout converts these plain layout
				// params when the view is added.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(param.width, param.height);
				rootLayout.setLayoutParams(lp);
				rootLayout.setBackgroundColor(0);// 透明色
				param.layout.addView(rootLayout);
				
				LinearLayout linear = new LinearLayout(Device.getActivity());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				        LinearLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				linear.setLayoutParams(params);
				linear.setOrientation(LinearLayout.HORIZONTAL);
				linear.setBackgroundColor(0);		
				linear.setGravity(Gravity.CENTER);
										
				rootLayout.addView(linear);
				Drawable drawable = Drawable.createFromPath(param.loadingBarImageFile);
				
				// 进度条
				ImageView image = new ImageView(Device.getActivity());				
				// Both sides use loadingBarImageH, so the image is always square.
				lp = new ViewGroup.LayoutParams(param.loadingBarImageH, param.loadingBarImageH);
				image.setLayoutParams(lp);
				image.setImageDrawable(drawable);
				// 动画
				RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setInterpolator(new LinearInterpolator());
				ra.setRepeatCount(RotateAnimation.INFINITE); // 设置重复次数
				ra.setDuration(1000); // 1s				
				image.setAnimation(ra);
				image.startAnimation(ra);
				
				linear.addView(image);
														
				// The text view is added only for non-empty text, beside the image in the
				// horizontal row.
				if(param.loadingBarText != null && param.loadingBarText.length() > 0){
					TextView textView = new TextView(Device.getActivity());										
					textView.setText(param.loadingBarText);			
					
					int defaultStyle = android.R.attr.textAppearanceMedium;
					textView.setTextAppearance(Device.getActivity(), defaultStyle);		
					linear.addView(textView);						
				}						
				
			}
		}

		public void destroy(WebViewParam param) {
			if (rootLayout != null) {
				if(param.layout != null)
					param.layout.removeView(rootLayout);
	    		rootLayout = null;
			}
		}
		
		/**
		 * Rebuilds only a loading view that is still showing, so a resize does not bring back one
		 * that was already closed.
		 */
		public void reset(WebViewParam param){
			if (rootLayout != null)
			{
				destroy(param);
				create(param);
			}
		}
	};
	
	public class JsInterface{
				
		private WebViewParam param = null;
		
		public JsInterface(WebViewParam p){
			param = p;
		}
		
		// native call这个函数，是为了js去调用使用的，固定名称
		@JavascriptInterface
		public void call(String cmd){
			// Hands the raw command string to the engine together with this view's id.
			onJsCall(param.id, cmd);
		}
		
		/**
		 * Must run on the UI thread, as the static callJs ensures. The params are passed as one
		 * quoted JSON string. For example, func "onData" with params {"a":1} becomes
		 * javascript:onData("{\"a\":1}"). Null or empty params call func('').
		 */
		public void callJs(final String func, final String params){
			if (param.webview != null && func != null && func.length() > 0)
			{
				String cmd;
				if (params == null || params.length() == 0){
					cmd = "javascript:"+ func + "('');";
				}else{
					cmd = "javascript:"+ func + "(" + JSONObject.quote(params) + ")";
				}
				// evaluateJavascript needs API 19; older systems run the same code through
				// loadUrl.
				if (Build.VERSION.SDK_INT >= 19){
					param.webview.evaluateJavascript(cmd, null);
				}else{
					param.webview.loadUrl(cmd);
				}
			}
		}
		
		@JavascriptInterface
		public void close(){
			// Does not tear anything down itself; it only reports EVENT_CLOSE, as the close button
			// does.
			onWebViewEvent(param.id, EVENT_CLOSE);
		}
		
		@JavascriptInterface
		public void close_loading(){
			Device.getActivity().runOnUiThread(new Runnable(){
				public void run() {
					param.loadingView.destroy(param);
					param.closeLoadingHandler();
				}			
			});
		}
		
		@JavascriptInterface
		public void close_keyboard(){
			Device.getActivity().runOnUiThread(new Runnable(){
				public void run() {
					InputMethodManager imm = (InputMethodManager)Device.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The decor view has no window token while detached; in that case the keyboard
					// is left as it is.
					IBinder binder = Device.getActivity().getWindow().getDecorView().getWindowToken();
					
					if (binder != null)
						imm.hideSoftInputFromWindow(binder, 0);
				}
			});
		}
		
		/**
		 * Runs on every finished page and appends a script to the document head. The script
		 * defines native_call, native_close, native_log, native_close_loading and
		 * native_close_keyboard as wrappers over the lanveria_webview and log objects. It needs a
		 * loaded document with a head element.
		 */
		public void inject(){
			if (Build.VERSION.SDK_INT >= 19){
				param.webview.evaluateJavascript("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = 'function native_call(stringData){lanveria_webview.call(stringData);} function native_close(){lanveria_webview.close();} function native_log(stringData){log.info(stringData);} function native_close_loading(){lanveria_webview.close_loading();} function native_close_keyboard(){lanveria_webview.close_keyboard();} ';parent.appendChild(script);})()",null);
			}else{
				param.webview.loadUrl("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = 'function native_call(stringData){lanveria_webview.call(stringData);} function native_close(){lanveria_webview.close();} function native_log(stringData){log.info(stringData);} function native_close_loading(){lanveria_webview.close_loading();} function native_close_keyboard(){lanveria_webview.close_keyboard();} ';parent.appendChild(script);})()");
			}
		}
		
		/**
		 * Calls the page's native_on_keyboard_hide only if the page defines it as a function, so
		 * pages without it do not raise errors.
		 */
		public void keyboardHide(){
			if (param.webview != null){
				if (Build.VERSION.SDK_INT >= 19){						
					param.webview.evaluateJavascript("javascript:if (typeof native_on_keyboard_hide !== 'undefined' && typeof native_on_keyboard_hide === 'function') native_on_keyboard_hide();",null);
				}else{
					param.webview.loadUrl("javascript:if (typeof native_on_keyboard_hide !== 'undefined' && typeof native_on_keyboard_hide === 'function') native_on_keyboard_hide();");
				}
			}
		}
	}
	
	/**
	 * Registered as "log"; forwards page messages to logcat under the tag "webview" at the
	 * matching level.
	 */
	public class JsLog
	{
		@JavascriptInterface
		public void info(String msg)
		{
			Log.i("webview", msg);
		}
		
		@JavascriptInterface
		public void warn(String msg)
		{
			Log.w("webview", msg);
		}
		
		@JavascriptInterface
		public void error(String msg)
		{
			Log.e("webview", msg);
		}
		
		@JavascriptInterface
		public void debug(String msg)
		{
			Log.d("webview", msg);
		}
	}
	
	
	/**
	 * Event codes passed to nativeEvent; the engine tells views apart by the id sent with each
	 * code.
	 */
	public static final int EVENT_REFRESH = 3;
	
	private static final int EVENT_LOAD_SUCCESS = 0;
	private static final int EVENT_LOAD_FAILED  = 1;
	private static final int EVENT_CLOSE = 2;
	
	private static final int LOAD_IMAGE_ALL = 0;
	private static final int LOAD_IMAGE_WIFI = 1;
	
	/**
	 * Close-button positions. The non-INNER values also make createLayout inset the page by half
	 * the button size.
	 */
	public static final int TOP_LEFT = 1;
	public static final int TOP_RIGHT = 2;
	public static final int TOP_LEFT_INNER = 5;
	public static final int TOP_RIGHT_INNER = 6;
		
	/**
	 * Turns on cookies for file-scheme URLs for the whole process.
	 */
	public static void Init()
	{
		CookieManager.setAcceptFileSchemeCookies(true);
	}
	
	/**
	 * Converts the string to bytes with the platform default charset on the calling thread, then
	 * passes the bytes to the engine on its render thread.
	 */
	private static void onJsCall(final int id, String data){
		final byte[] _data = data.getBytes();		
		Device.getInstance().runOnRenderThread(new Runnable(){
			public void run() {
				nativeJsCall(id, _data);
			}
		});
	}
	
	static native void nativeJsCall(int id, byte[] data);
	
	/**
	 * Posting to the render thread means the engine gets events there, never on the UI thread or a
	 * JavaScript bridge thread.
	 */
	public static void onWebViewEvent(final int id, final int cmd) {
		Device.getInstance().runOnRenderThread(new Runnable(){
			public void run() {
				nativeEvent(id, cmd);
			}
		});		
	}
	
	static native void nativeEvent(int id, int cmd);
	
	/**
	 * Only builds the settings object; no views exist until loadUrl or loadData runs.
	 */
	public static WebViewParam create(int id, int x, int y, int w, int h)
	{
		WebViewParam param = s_Impl.createParam();
		
		param.id = id;
		param.x = x;
		param.y = y;
		param.width = w;
		param.height = h;
		return param;
	}
			
	public static void enableCache(WebViewParam param, boolean enable)
	{
		param.enableCache = enable;
	}
		
	public static void enableBackOrForward(WebViewParam param, boolean enable)
    {    
		param.enableBackOrForward = enable;
    }
	
	public static void enableBackKey(WebViewParam param, boolean enable)
	{    
		param.enableBackKey = enable;
	}
	
	public static void enableScrollBar(WebViewParam param, boolean horizontal, boolean vertical)
    {    	
		param.enableHScroll = horizontal;
		param.enableVScroll = vertical;
    }
	
	public static void enableLoadImage(WebViewParam param, int enable)
	{
		param.loadImageFlag = enable;
	}
		
	/**
	 * Applies only at webview creation; onPageFinished sets the background to transparent again
	 * once the page loads.
	 */
	public static void setBackgroundColor(WebViewParam param, int color)
	{
		param.isSetBackgroundColor = true;
		param.backgroundColor = color;
	}
	
	public static void enableCloseButton(WebViewParam param, int pos, String imageFile, int w, int h)
	{
		param.closeBtnPos = pos;
		param.closeBtnImageFile = imageFile;
		param.closeBtnW = w;
		param.closeBtnH = h;
	}
	
	/**
	 * closeTimeout is in milliseconds; see closeLoadingWithTimeout.
	 */
	public static void enableLoadingDialog(WebViewParam param, String imageFile, int w, int h, String text, int closeTimeout)
    {
		param.hasLoadingBar = true;
		param.loadingBarImageFile = imageFile;
		param.loadingBarImageW = w;
		param.loadingBarImageH = h;
		param.loadingBarText =text;
		param.loadingCloseTimeout = closeTimeout;
    }
	
	// 增加下拉刷新功能
	public static void enableRefresh(WebViewParam param, String upTitle, String downTitle, String upImg, String downImg, int imgW, int imgH, String subTitle)
	{
		param.enableRefresh = true;
		param.refreshTitleUp = upTitle;
		param.refreshTitleDown = downTitle;
		param.refreshImageUp = upImg;
		param.refreshImageDown = downImg;
		param.refreshImageW = imgW;
		param.refreshImageH = imgH;
		param.refreshSubTitle = subTitle;
	}
	
	public static void setConfig(WebViewParam param, boolean layerHardware, boolean supportZoom)
	{
		param.layerHardware = layerHardware;
		param.zoom = supportZoom;
	}
	
	/**
	 * Must run on the UI thread. It releases the old button, loading view, pending timer and
	 * webview before building new ones, so each load starts from a fresh WebView. The steps after
	 * createLayout depend on param.layout existing.
	 */
	public static void _loadUrl(final WebViewParam param){
		param.buttonView.destroy(param);
		param.loadingView.destroy(param);
		param.closeLoadingHandler();
		param.destroyLayout();
		
		//	网页铺满layout
		param.webview = new WebView(Device.getActivity()){
			// Back always removes the loading view. It steps back through history only when both
			// back flags are on and there is history; otherwise the default handling applies.
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					param.loadingView.destroy(param);
					param.closeLoadingHandler();
							
					boolean bHasRoot = Device.getActivity().getWindow().getDecorView().getRootView() != null;
					if (bHasRoot && param.enableBackOrForward && param.enableBackKey && param.webview != null && param.webview.canGoBack()) {
						param.webview.goBack();
						return true;
					}
				}
				
				return super.onKeyDown(keyCode, event);
			}
		};
		
		// The per-WebView third-party cookie setting exists from API 21.
		if (Build.VERSION.SDK_INT >= 21){
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(param.webview, true);
		}
		
		// Clearing the flag makes later reloads use the transparent default unless
		// setBackgroundColor is called again.
		if (param.isSetBackgroundColor){
			param.isSetBackgroundColor = false;
			param.webview.setBackgroundColor(param.backgroundColor);
		}
		else{
			param.webview.setBackgroundColor(0);
		}
		
		param.webview.setHorizontalScrollBarEnabled(param.enableHScroll);
		param.webview.setVerticalScrollBarEnabled(param.enableVScroll);
		// 只有支持下拉刷新时才允许过度滚动
		if (param.enableRefresh)
			param.webview.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
		else
			param.webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		if (param.layerHardware)
			param.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			param.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		WebSettings settings = param.webview.getSettings();
		settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
		
		settings.setAllowFileAccess(true);
		
		// With caching on, the app cache is stored in the app-private "cache" directory; with it
		// off, every request skips the cache.
		if (param.enableCache)
		{
			settings.setAppCacheEnabled(true);
			settings.setAppCachePath(Device.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} 
		else
		{
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		// 放大缩小功能
		if (param.zoom){
			settings.setSupportZoom(true);						//可显示放大缩小按钮功能
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);				//隐藏放大缩小按钮
		}else{
			settings.setSupportZoom(false);						//关闭缩放功能
		}

		settings.setJavaScriptEnabled(true); // 启用js

		// 为js延伸一些方法
		param.webview.addJavascriptInterface(param.jsObj, "lanveria_webview");
		param.webview.addJavascriptInterface(param.jsLog, "log");

		settings.setUseWideViewPort(true); // 把网页变得适合手机
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("UTF-8");
				
		// 访问文件
		if(android.os.Build.VERSION.SDK_INT >= 16)  
		{  
			// The APIs exist from API 16; file pages may not read other file URLs or other
			// origins.
			settings.setAllowFileAccessFromFileURLs(false);  
			settings.setAllowUniversalAccessFromFileURLs(false);  
		}  
		
		if (LOAD_IMAGE_ALL != param.loadImageFlag)
		{
			if (LOAD_IMAGE_WIFI != NetworkInfoImpl.getNetworkType())
				settings.setBlockNetworkImage(true);
		}
		
		// The layout must exist before the button and loading views, because both return early
		// when param.layout is null.
		param.createLayout();
		param.buttonView.create(param);
		param.loadingView.create(param);
		// 滑动监听，只有滚动到顶部时才允许下拉刷新
		param.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
			  
			@Override
			public void onScrollChanged() {
				if (param.enableRefresh) {
					if (null != param.swipeLayout) {
						if (param.webview.getScrollY() == 0)
							param.swipeLayout.setEnabled(true);
						else
							param.swipeLayout.setEnabled(false);					
					}
				}
			}
		};
		param.webview.getViewTreeObserver().addOnScrollChangedListener(param.scrollListener);
		
		// 监听软键盘收起，并通知网页
		param.keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener(){
			// -1 marks that no height has been recorded yet; the first layout only records one.
			private int usableHeightPrevious = -1;
			private int computeUsableHeight() {
				if (null != param.webview){
					Rect r = new Rect();
					param.webview.getWindowVisibleDisplayFrame(r);
					return (r.bottom - r.top);                   
				}else{
					// With no webview, returning the previous height makes the change check fail,
					// so nothing is reported.
					return usableHeightPrevious;
				}
			}

			public void onGlobalLayout()
			{
				int usableHeightNow = computeUsableHeight();
				if(-1 ==usableHeightPrevious)
					usableHeightPrevious = usableHeightNow;
				
				if(usableHeightNow != usableHeightPrevious){			
	            	int rootViewHeight = param.webview.getRootView().getHeight();  
	            	int heightDifference = rootViewHeight - usableHeightNow;
	            	
	            	if (heightDifference <= (rootViewHeight / 4)){
	        			param.jsObj.keyboardHide();
	        		}
	            		            	 
	                 usableHeightPrevious = usableHeightNow;
	            }				
			}			
		};
		param.webview.getViewTreeObserver().addOnGlobalLayoutListener(param.keyboardListener);

		param.webview.setWebViewClient(new WebViewClient() {

			// Runs each time a page finishes: resets the background, clears history when back
			// navigation is off, re-injects the helper functions, schedules the loading close,
			// takes focus if shown, and reports EVENT_LOAD_SUCCESS.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.setBackgroundColor(0);
				
				if(!param.enableBackOrForward)
				{
					view.clearHistory();//清理loadData数据栈
				}
				
				param.jsObj.inject();
				param.closeLoadingWithTimeout();
								
				if (view.getVisibility() == View.VISIBLE)
					view.requestFocus();

				WebViewImpl.onWebViewEvent(param.id, EVENT_LOAD_SUCCESS);
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// ssl 认证
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(Device.getActivity());
				final SslErrorHandler fhandler = handler;
				final SslError ferror = error;

				String message = "SSL Certificate error.";
				switch (ferror.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				}

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fhandler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			// Closes the loading view on the same timeout as success, then reports
			// EVENT_LOAD_FAILED.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				param.closeLoadingWithTimeout();
				WebViewImpl.onWebViewEvent(param.id, EVENT_LOAD_FAILED);
			}

			// Returning false lets the WebView load every navigation itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		param.webview.setWebChromeClient(new WebChromeClient() {
			public void onShowCustomView( View view,  CustomViewCallback callback) {
			    
			}

			public void onHideCustomView() {
			   
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String msg = String.format("%s source(%s) line(%d)", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
				switch (consoleMessage.messageLevel()) {
				case DEBUG:
					Log.d("Device", msg);
					break;
				case ERROR:
					Log.e("Device", msg);
					break;
				case LOG:
					Log.i("Device", msg);
					break;
				case TIP:
					Log.v("Device", msg);
					break;
				case WARNING:
					Log.w("Device", msg);
					break;
				}
				return false;
			}
		});
		
		// The url serves as the base URL for relative links in the data. A null MIME type makes
		// the WebView treat the data as HTML.
		if(param.data.length() > 0){
			param.webview.loadDataWithBaseURL(param.url, param.data, null, "utf-8", null);
		}else{
			param.webview.loadUrl(param.url);
		}
	}
	
	/**
	 * The fields are set on the caller's thread, and the rebuild is posted to the UI thread.
	 */
	public static void loadUrl(final WebViewParam param, final String url){
		param.data = "";
		param.url = url;
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				_loadUrl(param);
			}				
		});
	}
	
	public static void loadData(final WebViewParam param, byte[] b, final String url){
		// The bytes are decoded with the platform default charset, while the page is later loaded
		// as UTF-8.
		param.data = new String(b);
		param.url = url;
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				_loadUrl(param);
			}				
		});
	}
		
	/**
	 * The fields change at once; the views are updated on the UI thread. The button is recreated
	 * because its padding depends on width and height.
	 */
	public static void setRect(final WebViewParam param, int x, int y, int w, int h)
	{
		param.x = x;
		param.y = y;
		param.width = w;
		param.height = h;
		
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				param.resetLayout();
				param.loadingView.reset(param);
				// 关闭按钮重新destroy并create
				param.buttonView.destroy(param);
				param.buttonView.create(param);
			}				
		});
	}
		
	/**
	 * INVISIBLE keeps the layout in place. Pausing the webview while hidden stops its timers and
	 * page work until it is shown again.
	 */
	public static void setVisible(final WebViewParam param, boolean visible){
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				if (param.layout != null)
				{
					param.layout.setVisibility(visible?View.VISIBLE : View.INVISIBLE);
					
					if (param.webview != null)
					{
						if (visible)
							param.webview.onResume();
						else
							param.webview.onPause();
					}
				}
			}
		});
	}
	
	/**
	 * Acts only while there is no layout. The four ints become a Rect's left, top, right and
	 * bottom, so (10, 20, 300, 400) clips to a 290x380 area.
	 */
	public static void setClipRect(final WebViewParam param, final boolean bUseClip, final int x, final int y, final int w, final int h)
	{		
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				// 只有没有layout时才直接对webview进行clip操作
				if (param.layout == null && param.webview != null)
				{
					if (bUseClip)
						ViewCompat.setClipBounds(param.webview, new Rect(x, y, w, h));
					else
						ViewCompat.setClipBounds(param.webview, null);
				}
			}
		});
	}
	
	/**
	 * The same teardown that starts _loadUrl. The param stays usable, and a later loadUrl builds
	 * new views.
	 */
	public static void close(final WebViewParam param){
		
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				param.loadingView.destroy(param);
				param.closeLoadingHandler();
				param.buttonView.destroy(param);
				param.destroyLayout();
			}
		});
	}
		
	/**
	 * The bytes are decoded with the platform default charset and passed to JsInterface.callJs on
	 * the UI thread.
	 */
	public static void callJs(final WebViewParam param, final String func, final byte[] b)
	{
		Device.getActivity().runOnUiThread(new Runnable(){
			public void run() {
				param.jsObj.callJs(func, new String(b));
			}
		});
	}			
}
