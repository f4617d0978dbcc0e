/*
 * Connects a game WebView's JavaScript to native code. One JavaScriptInterface object is
 * registered under INTERFACE_TAG, and pages call getData or sendData with a JSON string whose
 * "cmd" picks the action. sendData handles downloads, back-button visibility, a text-input dialog
 * and going back, and passes every other command to the Lua thread. Native code calls back into
 * the page by loading "javascript:" URLs. The bridge methods run on a WebView background thread,
 * so UI work is posted to GameActivity.mActivity's UI thread or to the WebView's handler.
 */
package com.lanveria.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.app.download.DownloadHandler;
import com.lanveria.app.sys.GameSystemInfo;
import com.lanveria.app.web.WebInputDialog;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.util.SimUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebHanlder {

    private Context mContext;
    private EmbedWebView mWebView;

    /**
     * Reported by getUserData. Both stay 0 until setMid and setMoney are called.
     */
    private int mid;
    private long money;

    /**
     * web 调用客户端时用到的函数名
     */
    public static final String INTERFACE_TAG = "df_interface";
    /**
     * js调用客户端获取用户相关数据
     */
    public static final int CMD_GET_USERDATA = 1001;
    /**
     * js通知客户端下载
     */
    public static final int CMD_SEND_DOWNLOAD = 1002;
    /**
     * 改变返回按钮是否出现
     */
    public static final int CMD_GET_SHOWBACKBTN = 2000;
    /**
     * 网页请求弹出输入框
     */
    public static final int CMD_SEND_WEB_INPUT = 1013;
    /**
     * 网页后退
     */
    public static final int CMD_WEB_GO_BACK = 1014;

    /**
     * Created on the first download request, then reused.
     */
    private DownloadHandler mDownloadHandler;

    /**
     * A single shared bridge object, created lazily by addJSInterface or getJSInterface.
     */
    public JavaScriptInterface mJs;

    public WebHanlder(Context context,EmbedWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    private void doWebViewBack() {
        GameActivity.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Posted to the UI thread because sendData runs off it.
                mWebView.goBackWebView();
            }
        });
    }


    /**
     * 执行js代码
     */
    public void adJsFunction(String content) {
        // content runs as raw script. Nothing happens if the embed or its WebView is missing.
        if (mWebView != null) {
            WebView webView = mWebView.getWebView();
            if (webView != null) {
                webView.loadUrl("javascript:" + content);
            }
        }
    }

    public void addJSInterface() {
        if (mJs == null) {
            mJs = new JavaScriptInterface();
        }
        // Registers the shared instance, which pages can use from their next load onward.
        addJSInterface(mJs, INTERFACE_TAG);
    }

    /**
     * 添加js接口
     */
    public void addJSInterface(Object obj, String name) {
        if (mWebView != null) {
            WebView webView = mWebView.getWebView();
            if (webView != null) {
                webView.addJavascriptInterface(obj, name);
            }
        }

    }

    public void doJsFuction(String func, String json) {
        if (mWebView != null) {
            WebView webView = mWebView.getWebView();
            if (webView != null) {
                // With empty json, func is loaded as given. Otherwise the value is quoted as one
                // JS string: func "onInput" with json ab"c gives javascript:onInput("ab\"c").
                if (TextUtils.isEmpty(json)) {
                    webView.loadUrl("javascript:" + func);
                    Log.v("benny", "javascript:" + func);
                } else {
                    // 参数作为转义后的js字符串传入
                    String arg = JSONObject.quote(json);
                    webView.loadUrl("javascript:" + func + "(" + arg + ")");
                    Log.v("benny", "javascript:" + func + "(" + arg + ")");
                }
            }
        }
    }

    public void endJSInterface() {
    }

    /**
     * 供js调用的接口类
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public String getData(String msg) {
            try {
                JSONObject json = new JSONObject(msg);
                int cmd = json.optInt("cmd");
                switch (cmd) {
                    case CMD_GET_USERDATA:
                        return getUserData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @JavascriptInterface
        public void sendData(String msg) {
            try {
                JSONObject json = new JSONObject(msg);
                int cmd = json.optInt("cmd");
                Log.v("wanpg", "\u6536\u5230js\u56de\u8c03\uff1a" + cmd);
                switch (cmd) {
                    case CMD_SEND_DOWNLOAD://通知下载
                        String url = json.optString("url");
                        go2Download(url);
                        break;
                    case CMD_GET_SHOWBACKBTN://0:隐藏 1：显示
                        // Status 0 hides the button at once, 1 shows it after 1500 ms, and other
                        // values are ignored. A missing back button makes the command a no-op.
                        final int status = json.optInt("status");
                        final ImageButton btn = mWebView.getBackBtn();
                        if (btn != null) {
                            GameActivity.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        btn.setVisibility(View.INVISIBLE);
                                    } else if (status == 1) {
                                        // 延迟1.5秒显示后退按钮
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                btn.setVisibility(View.VISIBLE);
                                            }
                                        }, 1500);
                                    }
                                }
                            });
                        }
                        break;
                    case CMD_SEND_WEB_INPUT://文本输入
                        showEditView(json);
                        break;
                    case CMD_WEB_GO_BACK:
                        doWebViewBack();
                        break;
                    default:
                        send2Lua(json);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The literal text "null" becomes an empty prefill. The dialog's result is passed back to
     * cb_func through doJsFuction on the WebView's thread.
     */
    private void showEditView(JSONObject json) {
        final String cbFunc = json.optString("cb_func");
        String value = json.optString("value");
        String v = value;
        if ("null".equals(value)) {
            v = "";
        }
        new WebInputDialog(mContext, new WebInputDialog.WebInputDialogCallBack() {

            @Override
            public void onCallBack(String result) {
                final WebView wv = mWebView.getWebView();
                if (wv != null) {
                    wv.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            doJsFuction(cbFunc, result);
                        }
                    });
                }
            }
        }).showDialog(v);

    }


    /**
     * platformid is always 1. A JSONException yields an empty string rather than null.
     */
    private String getUserData() {
        JSONObject recObj = new JSONObject();
        try {
            recObj.put("mid", mid);
            recObj.put("money", money);
            recObj.put("platformid", 1);
            recObj.put("deviceid", SimUtil.getDeviceId());
            recObj.put("macaddr", SimUtil.getLocalMacAddress());
            recObj.put("version", GameSystemInfo.getVersionCode(GameActivity.mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return recObj.toString();
    }

    /**
     * 开启下载
     *
     * @param url 下载链接
     */
    private void go2Download(String url) {
        if (mDownloadHandler == null) {
            mDownloadHandler = new DownloadHandler(mContext);
        }
        mDownloadHandler.startDownload(url);
    }

    private void go2Hall() {

    }

    private void go2Quit() {

    }

    private void go2Shop() {

    }

    private void go2Task(JSONObject json) {
        int type = json.optInt("type");

    }

    private void go2Game(JSONObject json) {
        int gameid = json.optInt("gameid");
        int level = json.optInt("level");
        int tableid = json.optInt("tableid");
    }

    private void go2Rank(JSONObject json) {
        String type = json.optString("type");

    }

    private void go2Profile() {

    }

    private void go2Login() {

    }

    private void go2Friend() {

    }

    /**
     * A null json is ignored. Otherwise it is serialized on the Lua thread and delivered as the
     * "OnWebViewCall" event.
     */
    private void send2Lua(JSONObject json) {
        if (json == null) {
            return;
        }

        GameActivity.mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent("OnWebViewCall", json.toString());
            }
        });
    }

    // 设置uid
    public void setMid(int mid) {
        this.mid = mid;
    }

    // 设置money
    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * Returns the same instance that addJSInterface registers.
     */
    public JavaScriptInterface getJSInterface() {
        if (mJs == null) {
            mJs = new JavaScriptInterface();
        }
        return mJs;
    }
}
