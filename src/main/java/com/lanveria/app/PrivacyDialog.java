/*
 * Shows a non-cancelable consent dialog whose WebView displays agreement and privacy pages from
 * string resources, switched with two tab buttons. The first confirm tap turns the same dialog
 * into a permission page. Only the second confirm tap reports acceptance to the listener, while
 * the other button reports refusal at any time. A loading overlay is driven through PrivacyHandler
 * messages: each page load posts SHOW_LOADING, and the WebViewClient posts HID_LOADING when the
 * page finishes or fails. show() builds the views through onCreate before it selects the agreement
 * tab, so it must come before any tab or page switch.
 */
package com.lanveria.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.R;
import com.lanveria.enginedlqp.maindevelop.LauncherActivity;
import com.lanveria.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class PrivacyDialog extends android.app.AlertDialog {
    private final String TAG = PrivacyDialog.class.getSimpleName();

    private WebView webView;
    private View mLoadingView;
    private PrivacyHandler mHandler;
    private Button btnLeft;
    private Button btnRight;
    private View tabLeftSelect;
    private View tabRightSelect;
    private LauncherActivity activity;
    /**
     * Starts false and becomes true once showPremission has run. It decides whether a confirm tap
     * opens the permission page or reports acceptance, and nothing in this class resets it.
     */
    private boolean hasPermission = false;

    /**
     * Message codes handled by PrivacyHandler: SHOW_LOADING carries the overlay text in msg.obj,
     * and HID_LOADING carries nothing.
     */
    private static final int SHOW_LOADING = 1;
    private static final int HID_LOADING = 2;

    /**
     * Each tab maps to a string resource that holds the page URL loaded by showTabView.
     */
    enum TabType
    {
        AGREEMENT,
        PRIVACY,
    }

    public PrivacyDialog(LauncherActivity context) {
        super(context,R.style.lanveria_privacy_dialog);
        // The activity is kept for inflation, resources, string lookup and the window service.
        activity = context;
    }

    /**
     * Holds the dialog only weakly, so a delayed message that arrives after the dialog is
     * collected is dropped.
     */
    private static class PrivacyHandler extends Handler {
        private final WeakReference<PrivacyDialog> mHelper;

        PrivacyHandler(
                PrivacyDialog activity) { // WeakReference to the outer class's instance.
            mHelper = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            PrivacyDialog dialog = mHelper.get();
            if (dialog != null) {
                switch (msg.what) {
                    // Any current overlay is removed before a new one is shown. msg.obj must be a
                    // String or null, and null or blank text falls back to the default text in
                    // showLoading.
                    case SHOW_LOADING:
                        dialog.hideLoading();
                        String text = (String) msg.obj;
                        dialog.showLoading(text);
                        break;
                    case HID_LOADING:
                        dialog.hideLoading();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when no listener has been set. It passes true only from the second confirm tap
     * and false from the refusal button.
     */
    public void onBtnClick(boolean isConfirmed){
        if(onWidgetClickListener != null){
            onWidgetClickListener.onClick(isConfirmed);
        }
    }

    public interface OnWidgetClickListener {
        void onClick(boolean isConfirmed);
    }


    /**
     * Hides the WebView without unloading it. showWebView calls this before every load.
     */
    private void dismissWebView(){
        Log.d(TAG,"dismissWebView");
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initWebView because the WebViewClient callbacks post to this handler.
        mHandler = new PrivacyHandler(this);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(com.lanveria.godsdk.core.R.string.appkefu_max_length_reached, null);
        setContentView(view);

        // Back key and outside touches cannot close the dialog, so the listener is the only way
        // out.
        setCancelable(false);
        initWebView();
        initButton();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    private void initButton(){
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: hasPermission is false, so showPremission loads the permission page
                // and sets it to true. Second tap: onBtnClick(true).
                if(hasPermission){
                    onBtnClick(true);
                }else{
                    showPremission();
                }
            }
        });
        ((Button)findViewById(com.lanveria.godsdk.core.R.layout.row_received_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick(false);
            }
        });

        tabLeftSelect = findViewById(R.id.tabLeftSelect);
        tabRightSelect = findViewById(R.id.tabRightSelect);
        // In showTabView, the button of the active tab is hidden, so only the button for the other
        // tab can be tapped.
        btnLeft = (Button)findViewById(com.lanveria.godsdk.core.R.layout.lanveria_kefu_show_user_info);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabView(TabType.AGREEMENT);
            }
        });
        btnRight = (Button)findViewById(com.lanveria.godsdk.core.R.layout.lanveria_kefu_validited_layout);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabView(TabType.PRIVACY);
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        // Stays invisible until showWebView starts a load.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        // Fully transparent, so the dialog's own background shows behind the page.
        webView.setBackgroundColor(0x00000000);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // JavaScript is off, so the loaded pages render without running scripts.
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(false);
        // Wide viewport with overview mode scales the page to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // setOverScrollMode is called through reflection. Any failure is only printed, and the
        // WebView keeps its default over-scroll.
        final Class<? extends WebView> wvClass = webView.getClass();
        try {
            final Method method = wvClass.getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
            try {
                method.invoke(webView, new Object[]{View.OVER_SCROLL_NEVER});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finish and error both hide the overlay after 100 ms, so a failed load still
                // removes the spinner.
                mHandler.sendEmptyMessageDelayed(HID_LOADING,100);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mHandler.sendEmptyMessageDelayed(HID_LOADING,100);
            }

        });
    }

    /**
     * Turns the dialog into the permission page in place. It hides the tabs and the refusal
     * button, moves the confirm button back to its layout position, shifts the content up 10dp and
     * sets its height to 240dp.
     */
    private void showPremission(){
        TextView title = (TextView)findViewById(R.id.textView);
        title.setText(R.string.lanveria_permission_title);

        findViewById(R.id.tabView).setVisibility(View.INVISIBLE);
        findViewById(com.lanveria.godsdk.core.R.layout.row_received_file).setVisibility(View.INVISIBLE);

        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setTranslationX(0);
        confirmBtn.setText(R.string.lanveria_btn_ok);

        RelativeLayout content = (RelativeLayout)findViewById(R.id.content);
        content.setTranslationY(DensityUtil.getInstance().dip2px(activity,-10));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.height = DensityUtil.getInstance().dip2px(activity,240);
        content.setLayoutParams(params);

        String permissionUrl = activity.getResources().getString(R.string.lanveria_permission_url);
        String permission = activity.getResources().getString(R.string.lanveria_permission);
        // A non-empty lanveria_permission string wins, with "_appid" turned into "&appid" (for
        // example "x_appid=7" becomes "x&appid=7"). An empty one falls back to
        // lanveria_permission_url.
        if(!permission.isEmpty()){
            if(permission.contains("_appid")){
                permission = permission.replace("_appid","&appid");
            }
        }else{
            permission = permissionUrl;
        }
        showWebView(permission);
        // Set after the load starts, so the next confirm tap reports acceptance.
        hasPermission = true;
    }

    private void showTabView(TabType type){
        tabLeftSelect = findViewById(R.id.tabLeftSelect);
        tabRightSelect = findViewById(R.id.tabRightSelect);
        // The active tab shows its indicator and hides its own button. The other tab's button
        // stays visible so the user can switch.
        if(type == TabType.AGREEMENT){
            tabRightSelect.setVisibility(View.INVISIBLE);
            tabLeftSelect.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            showWebView(activity.getResources().getString(R.string.lanveria_agreement));
        }else if(type == TabType.PRIVACY){
            tabLeftSelect.setVisibility(View.INVISIBLE);
            tabRightSelect.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
            showWebView(activity.getResources().getString(R.string.lanveria_privacy));
        }

    }

    /**
     * url must be non-null. An empty url leaves the view hidden with no overlay. Otherwise
     * SHOW_LOADING is queued to the handler, and the overlay appears once this call returns.
     */
    private void showWebView(String url) {
        webView.clearView();
        dismissWebView();
        if (url.isEmpty())
            return;
        Log.d(TAG,"showWebView url="+url);
        Message msg = new Message();
        msg.what = SHOW_LOADING;
        msg.obj = activity.getString(R.string.lanveria_loading);
        mHandler.sendMessage(msg);
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // The window is added while not focusable, then focusability is restored right after it is
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // super.show() has already run onCreate here, so webView and the tab buttons exist. Each
        // show() starts on the agreement tab.
        showTabView(TabType.AGREEMENT);
    }

    private OnWidgetClickListener onWidgetClickListener;
    public void setOnWidgetClickListener(OnWidgetClickListener l){
        onWidgetClickListener = l;
    }

    /**
     * With no overlay present this only keeps the field null, so repeated calls have no effect.
     */
    public void hideLoading() {
        if(mLoadingView != null) {
            ViewGroup group = (ViewGroup)mLoadingView.getParent();
            group.removeView(mLoadingView);
        }
        mLoadingView = null;
    }

    /**
     * Adds the overlay as a full-size extra content view, then sizes it against an 800-px
     * reference height of the real screen. Integer division truncates: at 1600 px the spinner is
     * 112, text size and left padding 64, vertical padding 32 and text margin 80. At 1080 px these
     * are 75, 43, 21 and 54.
     */
    public void showLoading(String desc) {
        hideLoading();
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置位置在屏幕正中间
        params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        LayoutInflater inflater = LayoutInflater.from(activity);
        mLoadingView = inflater.inflate(com.lanveria.godsdk.core.R.string.appkefu_insert_sd_card, null);

        TextView text = (TextView) mLoadingView.findViewById(androidx.loader.R.id.text);
        // Default text, used when desc is null or blank.
        String content = "\u52aa\u529b\u52a0\u8f7d\u4e2d...";
        if(desc != null && !desc.trim().isEmpty()) {
            content = desc;
        }
        text.setText(content);

        addContentView(mLoadingView, params);
        // 添加视图完成后进行样式的调整（对宽高padding等进行微调）
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int heightPixels = outMetrics.heightPixels;
        // 最低UI界面高度
        final int STYLE_HEIGHT = 800;
        // 按最低UI高度等比换算尺寸
        final int ivSetLoadSize = heightPixels * 56 / STYLE_HEIGHT;
        final int tvPaddingXY = heightPixels * 32 / STYLE_HEIGHT;
        final int ivxPadding = heightPixels * 16 / STYLE_HEIGHT;
        final int setLoadTextPadding = heightPixels * 40 / STYLE_HEIGHT;
        // 调整样式
        View fl = mLoadingView.findViewById(R.id.main);
        // Order is left, top, right, bottom: the right side gets the spinner size, not the text
        // padding.
        fl.setPadding(tvPaddingXY, ivxPadding, ivSetLoadSize, ivxPadding);
        // 加载旋转动画
        ProgressBar progress = (ProgressBar)mLoadingView.findViewById(R.id.progress);
        LinearLayout.LayoutParams linearLayoutParam = (LinearLayout.LayoutParams) progress.getLayoutParams();
        linearLayoutParam.width = ivSetLoadSize;
        linearLayoutParam.height = ivSetLoadSize;
        progress.setLayoutParams(linearLayoutParam);
        // 移动矩形对话框入口
        fl.setTranslationY(DensityUtil.getInstance().dip2px(activity,-80));
        // 调整文字
        LinearLayout.LayoutParams linearLayoutParam2 = (LinearLayout.LayoutParams) text.getLayoutParams();
        linearLayoutParam2.setMargins(setLoadTextPadding, 0, 0, 0);
        // The text size in pixels reuses the same scaled value as the left padding.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvPaddingXY);
    }
}
