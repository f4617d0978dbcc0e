/*
 * Opens the customer-service chat through GodSDKHelper and reports the outcome to the game as a
 * JSON message. enter first checks the JSON parameters and then hands the raw string to the SDK.
 * onService wraps a success flag and optional data in a message and passes it to the game handler.
 * Any exception in enter is reported as a failure.
 */
package com.lanveria.entity.service;

import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.debug.Log;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.entity.godsdk.GodSDKHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ServiceHelper {

    /**
     * Created on first getInstance call.
     */
    private static ServiceHelper instance;

    public static ServiceHelper getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * The second null check under the lock means concurrent first calls build only one instance.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new ServiceHelper();
        }
    }

    public void init() {

    }

    /**
     * Each field is cast to String, so a numeric JSON value throws ClassCastException, which the
     * catch below reports as a failed entry.
     */
    public void enter(String param) {
        try {
            // Invalid JSON throws here and is reported through onService(false, null). A missing
            // field makes opt return null, and that cast succeeds.
            JSONObject jsonObject = new JSONObject(param);
            JSONObject jsonObjectValue = new JSONObject();
            String gameId = (String) jsonObject.opt("gameId");
            String siteId = (String) jsonObject.opt("siteId");
            String stationId = (String) jsonObject.opt("stationId");
            String nickName = (String) jsonObject.opt("nickName");
            String accountType = (String) jsonObject.opt("accountType");
            String client = (String) jsonObject.opt("client");
            String role = (String) jsonObject.opt("role");
            String vipLevel = (String) jsonObject.opt("vipLevel");
            String avatarUri = (String) jsonObject.opt("avatarUri");
            String gameName = (String) jsonObject.opt("gameName");
            String gameVersion = (String) jsonObject.opt("gameVersion");
            String userID = (String) jsonObject.opt("userID");
            String deviceType = (String) jsonObject.opt("deviceType");
            String deviceDetail = (String) jsonObject.opt("deviceDetail");
            String connectivity = (String) jsonObject.opt("connectivity");
            String ip = (String) jsonObject.opt("ip");
            String mac = (String) jsonObject.opt("mac");
            String browser = (String) jsonObject.opt("browser");
            String screen = (String) jsonObject.opt("screen");
            String OSVersion = (String) jsonObject.opt("OSVersion");
            String jailbreak = (String) jsonObject.opt("jailbreak");
            String operator = (String) jsonObject.opt("operator");
            // The chat itself is the channel SDK's customer service, entered with the same fields.
            GodSDKHelper.getInstance().enterKeFuSystem(param);
            // Success is reported as soon as enterKeFuSystem returns without throwing.
            onService(true, null);
        } catch (Exception e) {
            e.printStackTrace();
            onService(false, null);
        }
    }

    /**
     * Builds the callback payload, for example onService(false, null) gives {"isSuccess":0}.
     * TreeMap keeps the keys in sorted order.
     */
    public void onService(boolean success, String str) {
        Log.v("ServiceHelper", "onService = " + success + " data = " + str);
        try {
            Message message = Message.obtain();
            message.what = HandlerManager.HANDLER_CUSTOMER_SERVICE_CALLBACK;
            Map m = new TreeMap();
            m.put("isSuccess", (success ? 1 : 0));
            if (str != null) {
                m.put("data", str);
            }
            JSONObject js = new JSONObject(m);
            message.obj = js.toString();
            // handleMessage is called directly instead of sendMessage, so the callback runs
            // synchronously on the current thread. Any exception is dropped silently.
            Game.getGameHandler().handleMessage(message);
        } catch (Exception e) {
        }
    }

}
