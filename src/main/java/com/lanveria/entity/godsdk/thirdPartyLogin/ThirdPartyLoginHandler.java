/*
 * Forwards third-party login, logout and account-switch requests to GodSDKHelper, reading the
 * login tag from the engine's Dict store under "ThirdPartyLogin"/"LoginTag". The login, logout and
 * switch requests are posted to the game handler, while the two support checks call the helper
 * directly on the caller's thread. The login request passes the stored value unchanged, and the
 * switch paths pass only the tag that plainLoginTag extracts from it. The string constants name
 * the Dict keys and the callback method names that are shared with the Lua side.
 */
package com.lanveria.entity.godsdk.thirdPartyLogin;

import android.os.Handler;

import com.lanveria.engine.made.Dict;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;

import org.json.JSONObject;

/**
 * 提供第三方登录相关功能的入口，涉及业务方配置的第三方登录方法的调用与返回结果的回调。
 * 下面的配置已经在第三方登录作为常量输出，若没有特殊情况请保持一致。
 */
public class ThirdPartyLoginHandler {
    public static final String DICT_NAME = "ThirdPartyLogin";
    public static final String KEY_FLAG = "Flag";
    public static final String KEY_TOKEN = "Token";
    public static final String Key_PARAMS = "ExtraParams";
    public static final String KEY_LOGINTAG = "LoginTag";
    public static final String kCallChannelMethodBack = "ThirdPartySpecialCallBack";

    //第三方登录回调方法名，lua都需要配置这个方法
    public static final String LOGIN_CALLBACK = "ThirdPartyLoginCallBack";
    //检测第三方是否支持登出回调方法名，lua都需要配置这个方法
    public static final String LOGOUT_CALLBACK = "ThirdPartyLogoutCallBack";
    //检测第三方是否支持切换账号回调方法名，lua都需要配置这个方法
    public static final String SWITCH_ACCOUNT_CALLBACK = "ThirdPartySwitchAccountCallBack";
    public static final String INIT_CALLBACK = "ThirdPartyInitCallBack";

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static ThirdPartyLoginHandler s_instance;

    public static ThirdPartyLoginHandler getInstance() {
        if (s_instance == null) {
            s_instance = new ThirdPartyLoginHandler();
        }
        return s_instance;
    }

    private ThirdPartyLoginHandler() {

    }

    /**
     * 保证在主线程上执行指定的代码
     */
    private void postInMainThread(Runnable r) {
        // post only queues r, so the SDK call runs after the public request method has already
        // returned.
        Handler handler = Game.getGameHandler();
        handler.post(r);
    }

    /**
     * 判断第三方是否支持登出
     */
    public void isThirdPartySupportLogout() {
        GodSDKHelper.getInstance().isSupportQuitForLua();
    }

    /**
     * 判断第三方是否支持切换帐号
     */
    public void isThirdPartySupportSwitchAccount() {
        // Unlike the request methods, this check is not posted and runs synchronously on the
        // calling thread.
        String loginTag = plainLoginTag();

        GodSDKHelper.getInstance().isSupportSwitchAccountForLua(loginTag);

    }

    /**
     * 登录第三方帐号
     */
    public void requestThirdPartyLogin() {
        // The value is read before posting, so the runnable uses the tag as it stood when the
        // request was made. It also keeps any JSON form, which requestLogin parses itself.
        final String loginTag = Dict.getString(DICT_NAME, KEY_LOGINTAG);
        //第三方登录需要在主线程执行
        postInMainThread(new Runnable() {

            @Override
            public void run() {
                GodSDKHelper.getInstance().requestLogin(loginTag);
            }
        });

    }

    /**
     * 登出第三方帐号
     */
    public void requestThirdPartyLogout() {
        postInMainThread(new Runnable() {
            @Override
            public void run() {
                GodSDKHelper.getInstance().requestGodSDKQuit();
            }
        });

    }

    /**
     * 第三方切换帐号
     */
    public void requestThirdPartySwitchAccount() {
        final String loginTag = plainLoginTag();
        //切换帐号需要在主线程执行
        postInMainThread(new Runnable() {

            @Override
            public void run() {
                GodSDKHelper.getInstance().requestSwitchAccount(loginTag);
            }
        });

    }

    /**
     * The tag alone: LoginTag holds the login request ({"loginTag", "logout", "lifecycle"}) that
     * GodSDKHelper.requestLogin parses; a plain tag is taken as it is.
     */
    private static String plainLoginTag() {
        String tag = Dict.getString(DICT_NAME, KEY_LOGINTAG);
        try {
            // For {"loginTag":"qq","logout":...} this returns "qq". JSON without a loginTag
            // returns the whole string, and a plain tag such as "qq" is not JSON, so it throws and
            // the catch returns it as it is.
            return new JSONObject(tag).optString("loginTag", tag);
        } catch (Exception e) {
            return tag;
        }
    }
}
