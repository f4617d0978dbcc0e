package com.lanveria.customer.service.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lanveria.customer.service.activity.NormalChatActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.ConnectionReadiness;
import com.lanveria.customer.service.utils.IMFileUploadHelper;
import com.lanveria.customer.service.utils.PermissionUtils;

import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaCustomerServiceManager{

    private static final String TAG = LanveriaCustomerServiceManager.class.getSimpleName();
    private volatile static LanveriaCustomerServiceManager mManager = null;
    private LanveriaCustomerServiceCallBack mLanveriaCustomerServiceCallBack;
    private Context mContext;
    // 参数
    private volatile String params;
    // 动态配置信息
    private DynamicInfoConfig infoConfig = null;
    // 获取动态配置信息是否成功
    private boolean getDynamicInfoSuccess = false;
    // host:port
    private Pair<String, String> pair = null;
    // ssl
    private boolean isSsl = true;
    private String SDK_VERSION = "2.0";
    private String gid = "";
    private String siteId = "";
    private String stationId="";
    private  String accessToken  ="";



    private LanveriaCustomerServiceManager() {
        super();
    }

    public static LanveriaCustomerServiceManager getInstance() {
        if (mManager == null) {
            synchronized (LanveriaCustomerServiceManager.class) {
                if (mManager == null) {
                    mManager = new LanveriaCustomerServiceManager();
                }
            }
        }

        return mManager;
    }

    /**
     * 设置回调
     */
    @Deprecated
    public void setCallback(LanveriaCustomerServiceCallBack callback) {
        mLanveriaCustomerServiceCallBack = callback;
    }


    public String getSdkVersion() {
        return SDK_VERSION;
    }

    //获取未读消息数量
    public void getOfflineMsgNum(){
        if (mLanveriaCustomerServiceCallBack == null) {
            Log.d(TAG, "manager getOfflineMsgNum callback is null,please call setCallback() or setLanveriaCustomerServiceCallBack() method");
            return;
        }
        if (!checkArgValidate(gid, siteId, stationId)) {
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(1, "lumorakefu arguments is invalidate in obtain offline messages");
            }
            return;
        }
        getOfflineMsgs(gid, siteId, stationId, mLanveriaCustomerServiceCallBack);
    }

    //获取未读消息数量
    public void getOfflineMsgNum(LanveriaCustomerServiceCallBack callback){
        if (callback == null) {
            Log.d(TAG, "manager getOfflineMsgNum callback is null");
            return;
        }
        if (!checkArgValidate(gid, siteId, stationId)) {
            callback.onError(1, "lumorakefu arguments is invalidate in obtain offline messages");
            return;
        }
        getOfflineMsgs(gid, siteId, stationId, callback);
    }

    //主动获取未读消息数量--需要callback对象
    public void getOfflineMsgs(String gid, String sid, String stationId, final LanveriaCustomerServiceCallBack callback){
        IMFileUploadHelper.getOfflineMsgNum(gid, sid, stationId, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "manager getOfflineMsgNum onResponse:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    int code = jobj.optInt("code", -1);
                    String desc = jobj.optString("desc");
                    Log.d(TAG, "manager getOfflineMsgNum onResponse desc:" + desc);
                    if (code == 0) { // 0即成功
                        int offlineMsgNum = jobj.optInt("num", 0);
                        Log.d(TAG, "manager getOfflineMsgNum onResponse offlineMsgNum:" + offlineMsgNum);
                        callback.onGetUnreadMsgNum(offlineMsgNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "getOfflineMsgNum onError:" + e);
                callback.onError(1, "getOfflineMsgNum onError:" + e);
            }
        });
    }

    //主动获取未读评论数量
    public void getUnreadCommentsNum(String gid, String sid, String stationId, StringCallback callback){
        IMFileUploadHelper.checkUnreadMessageNum(gid, sid, stationId, callback);
    }

    //获取H5token
    public void getH5Token(String gid, String siteId, String stationId, String role, boolean isAbroad, String nickName, String avatarUri) {
        IMFileUploadHelper.loginH5(gid, siteId, stationId, role, isAbroad, nickName, avatarUri);
    }




    public void getOfflineMsgNum(String gid, String sid, String stationId){
        if (mLanveriaCustomerServiceCallBack == null) {
            Log.d(TAG, "manager getOfflineMsgNum callback is null,please call setCallback() or setLanveriaCustomerServiceCallBack() method");
            return;
        }
        if (!checkArgValidate(gid, sid, stationId)) {
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(1, "lumorakefu arguments is invalidate in obtain offline messages");
            }
            return;
        }
        getOfflineMsgs(gid, sid, stationId, mLanveriaCustomerServiceCallBack);
    }

    /**
     * 用来打开坐席服务聊天界面(android专用)
     */
    public synchronized void enterChat(Context context, String params) {
        Log.d(TAG, "enterChat params=" + params);
        try {
            this.params = params;
            JSONObject jsonObject = new JSONObject(params);
            String role = jsonObject.optString("role", "2");
            String avatarUri = jsonObject.optString("avatarUri");
            String nickName = jsonObject.optString("nickname");
            boolean isDebug = jsonObject.optBoolean("debug", false);
            String commentControl = jsonObject.optString("commentShow", "email");
            boolean timeOrder = jsonObject.optBoolean("timeOrder", true);
            String appId = jsonObject.optString("appId", "");
            boolean contactControl = jsonObject.optBoolean("contactMode", true);
            Constant.LAN_CONFIG = jsonObject.optBoolean("languageConfig", false);
            boolean log_show = jsonObject.optBoolean("log", true);
            boolean record = jsonObject.optBoolean("record", false);
            String extendJson = jsonObject.optString("extend", "");
            String contantInfo = jsonObject.optString("contant", "");
            Constant.isPermissionControl = jsonObject.optBoolean("permissionControl", false);
            String lan = "";
            if (Constant.LAN_CONFIG) {
                lan = jsonObject.optString("language", "");
            }
            if (!checkArgValidate(gid, siteId, stationId)) {
                if (mLanveriaCustomerServiceCallBack != null) {
                    mLanveriaCustomerServiceCallBack.onError(1, "lumorakefu arguments is invalidate");
                }
                return;
            }
            boolean apppear, inform, comment;
            if (getDynamicInfoSuccess || DynamicInfoConfig.restore(context)) {
                if (!getDynamicInfoSuccess) {
                    Log.d(TAG, "getDynamicInfo from network failed,try load from sp.");
                    if (infoConfig == null) {
                        infoConfig = DynamicInfoConfig.load(true);
                    } else {
                        DynamicInfoConfig.load(false);
                    }
                }
                apppear = infoConfig.isAppeal();
                inform = infoConfig.isReport();
                comment = infoConfig.isAdvise();
            } else {
                if ("1".equals(gid) || "2".equals(gid)) {
                    apppear = jsonObject.optBoolean("apppear", true);
                } else {
                    apppear = jsonObject.optBoolean("apppear", false);
                }
                inform = jsonObject.optBoolean("inform", false);
                comment = jsonObject.optBoolean("comment", true);
            }
            Bundle bundle = new Bundle();
            bundle.putString("host", pair == null ? "cs-cn.chat-service.example" : pair.first);
            if (PermissionUtils.isAndroidQ() && !isSsl){
                bundle.putString("port", Constant.CONNECT_TCP_PORT);
            }else {
                bundle.putString("port", pair == null ? Constant.CONNECT_TCP_SSL_PORT : pair.second);
            }
            bundle.putString("gameId", gid);
            bundle.putString("siteId", siteId);
            bundle.putString("role", role);
            bundle.putString("stationId", stationId);
            bundle.putString("avatarUri", avatarUri);
            bundle.putInt("qos", Constant.QOS);
            bundle.putBoolean("cleanSession", true);
            bundle.putInt("keepalive", 60);
            bundle.putInt("timeout", 1000);
            bundle.putBoolean("retain", false);
            bundle.putBoolean("ssl", isSsl);
            bundle.putString("sslKey", "");
            bundle.putString("userName", "");
            bundle.putString("userPwd", "");
            bundle.putBoolean("debug", isDebug);
            bundle.putString("nickName", nickName);
            bundle.putString("commentShow", commentControl);
            bundle.putBoolean("timeOrder", timeOrder);
            bundle.putString("token", accessToken);
            bundle.putString("appId", appId);

            bundle.putBoolean("apppear", apppear);
            bundle.putBoolean("inform", inform);
            bundle.putBoolean("comment", comment);

            bundle.putBoolean("contactMode", contactControl);
            bundle.putBoolean("log",log_show);
            bundle.putBoolean("record",record);
            bundle.putString("chatTitle",jsonObject.optString("chatTitle"));
            bundle.putString("extend",extendJson);
            bundle.putString("contant",contantInfo);
            if (Constant.LAN_CONFIG) {
                bundle.putString("language", lan);
            }
            Log.d(TAG, "current host: " + bundle.getString("host"));
            Log.d(TAG, "current port: " + bundle.getString("port"));
            Log.d(TAG, "current url: " + Constant.HTTP_URL_PREFIX);
            final Intent intent;
            if ("3".equals(role)) {
                intent = new Intent(context, VipChatActivity.class);
            } else {
                intent = new Intent(context, NormalChatActivity.class);
            }
            intent.putExtra("lanveria_im_infos", bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(-1, "program appear exception:" + e.getMessage());
            }
        }

    }

    /**
     * 用来打开坐席服务聊天界面(android专用)
     */
    public synchronized void enterChat(Context context, String params, LanveriaCustomerServiceCallBack lanveriaCustomerServiceCallBack) {
        Log.d("lumora_kefu", "enterChat params=" + params);
        try {
            this.params = params;
            JSONObject jsonObject = new JSONObject(params);
            String role = jsonObject.optString("role", "2");
            String avatarUri = jsonObject.optString("avatarUri");
            String nickName = jsonObject.optString("nickname");
            boolean isDebug = jsonObject.optBoolean("debug", false);
            String commentControl = jsonObject.optString("commentShow", "email");
            boolean timeOrder = jsonObject.optBoolean("timeOrder", true);
            String appId = jsonObject.optString("appId", "");
            boolean contactControl = jsonObject.optBoolean("contactMode", true);
            Constant.LAN_CONFIG = jsonObject.optBoolean("languageConfig",false);
            boolean log_show = jsonObject.optBoolean("log",true);
            boolean record = jsonObject.optBoolean("record",false);
            String extendJson = jsonObject.optString("extend","");
            String contantInfo = jsonObject.optString("contant","");
            Constant.isPermissionControl = jsonObject.optBoolean("permissionControl", false);
            String lan="";
            if(Constant.LAN_CONFIG){
                lan = jsonObject.optString("language","en");
            }
            if (!checkArgValidate(gid, siteId, stationId)) {
                lanveriaCustomerServiceCallBack.onError(1, "lumorakefu arguments is invalidate");
                return;
            }
            boolean apppear, inform, comment;
            if (getDynamicInfoSuccess || DynamicInfoConfig.restore(context)) {
                if (!getDynamicInfoSuccess) {
                    Log.d(TAG, "getDynamicInfo from network failed,try load from sp.");
                    if (infoConfig == null) {
                        infoConfig = DynamicInfoConfig.load(true);
                    } else {
                        DynamicInfoConfig.load(false);
                    }
                }
                apppear = infoConfig.isAppeal();
                inform = infoConfig.isReport();
                comment = infoConfig.isAdvise();
            } else {
                if ("1".equals(gid) || "2".equals(gid)) {
                    apppear = jsonObject.optBoolean("apppear", true);
                } else {
                    apppear = jsonObject.optBoolean("apppear", false);
                }
                inform = jsonObject.optBoolean("inform", false);
                comment = jsonObject.optBoolean("comment", true);
            }
            Bundle bundle = new Bundle();
            bundle.putString("host", pair == null ? "cs-cn.chat-service.example" : pair.first);
            bundle.putString("port", pair == null ? Constant.CONNECT_TCP_SSL_PORT : pair.second);
            bundle.putString("gameId", gid);
            bundle.putString("siteId", siteId);
            bundle.putString("role", role);
            bundle.putString("stationId", stationId);
            bundle.putString("avatarUri", avatarUri);
            bundle.putInt("qos", Constant.QOS);
            bundle.putBoolean("cleanSession", true);
            bundle.putInt("keepalive", 60);
            bundle.putInt("timeout", 300);
            bundle.putBoolean("retain", false);
            bundle.putBoolean("ssl", isSsl);
            bundle.putString("sslKey", "");
            bundle.putString("userName", "");
            bundle.putString("userPwd", "");
            bundle.putBoolean("debug", isDebug);
            bundle.putString("nickName", nickName);
            bundle.putString("commentShow", commentControl);
            bundle.putBoolean("timeOrder", timeOrder);
            bundle.putString("token", accessToken);
            bundle.putString("appId", appId);

            bundle.putBoolean("apppear", apppear);
            bundle.putBoolean("inform", inform);
            bundle.putBoolean("comment", comment);

            bundle.putBoolean("contactMode", contactControl);
            bundle.putBoolean("log",log_show);
            bundle.putBoolean("record",record);
            bundle.putString("chatTitle",jsonObject.optString("chatTitle"));
            if(Constant.LAN_CONFIG){
                bundle.putString("language",lan);
            }
            bundle.putString("extend",extendJson);
            bundle.putString("contant",contantInfo);
            Log.d(TAG, "current host: " + bundle.getString("host"));
            Log.d(TAG, "current port: " + bundle.getString("port"));
            Log.d(TAG, "current url: " + Constant.HTTP_URL_PREFIX);
            final Intent intent;
            if ("3".equals(role)) {
                intent = new Intent(context, VipChatActivity.class);
            } else {
                intent = new Intent(context, NormalChatActivity.class);
            }
            intent.putExtra("lanveria_im_infos", bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (lanveriaCustomerServiceCallBack != null) {
                lanveriaCustomerServiceCallBack.onError(-1, "program appear exception:" + e.getMessage());
            }
        }

    }


    public void setEnvParams(String model, boolean isSsl, boolean isAbroad) {
        this.isSsl = isSsl;
        Constant.isAbroad = isAbroad;
        Constant.isHttps = isSsl;
        if (isSsl) {
            pair = Constant.setSecurityAccess(model, isAbroad);
        } else {
            String host = Constant.setPlainAccess(model, isAbroad);
            String port = Constant.CONNECT_TCP_PORT;
            if ("pre".equals(model)) {
                if (isAbroad) {
                    port = Constant.CONNECT_TCP_PRE_ABROAD_Release_PORT;
                } else {
                    port = Constant.CONNECT_TCP_PRE_Release_PORT;
                }
            }
            pair = new Pair<>(host, port);
        }
    }

    public void setEnvParams(Context context, String params) {
        mContext = context;
        try {
            JSONObject paramJson = new JSONObject(params);
            boolean isSsl = paramJson.getBoolean("ssl");
            boolean isAbroad = paramJson.getBoolean("abroad");
            Constant.isAbroad = isAbroad;
            Constant.isHttps = isSsl;
            String model = paramJson.getString("model");
            gid = paramJson.getString("gameId");
            siteId = paramJson.getString("siteId");
            stationId = paramJson.getString("stationId");
            String []gantai={"6601","6603","7501","7053"};
            if (gid.equals("1") && siteId.equals("13")){
                Constant.DEFAULT_KEFU_REPLY_TYPE = 2;
            }else if(gid.equals("10") && Arrays.asList(gantai).contains(siteId)){
                Constant.DEFAULT_KEFU_REPLY_TYPE = 1;
            }
            this.isSsl = isSsl;
            if (isSsl) {
                pair = Constant.setSecurityAccess(model, isAbroad);
                getSecurityToken();
            } else {
                String host = Constant.setPlainAccess(model, isAbroad);
                String port = Constant.CONNECT_TCP_PORT;
                if ("pre".equals(model)) {
                    if (isAbroad) {
                        port = Constant.CONNECT_TCP_PRE_ABROAD_Release_PORT;
                    } else {
                        port = Constant.CONNECT_TCP_PRE_Release_PORT;
                    }
                }
                pair = new Pair<>(host, port);
                getDynamicInfo(null);
            }
        } catch (JSONException e) {
            pair = null;
            this.isSsl = true;
            Log.d(TAG, "setEnvParams error: " + e.getMessage());
        }
    }


    private void getSecurityToken() {
        IMFileUploadHelper.requestAuthToken(gid, siteId, stationId, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getSecretToken onResponse received");
                try {
                    JSONObject jobj = new JSONObject(response);
                    String token = jobj.optString("token", "");
                    Log.d(TAG, "getSecretToken onResponse token: ***");
                    if (!"".equals(token)) {
                        Log.d(TAG, "getSecretToken success");
                        accessToken = token;
                        Constant.token = token;
                        // 设置安全传输的token
                        Constant.setSecurityAccessToken(token);
                        getDynamicInfo(accessToken);
                    } else {
                        Log.d(TAG, "getSecretToken failed");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getSecretToken onResponse exception:" + e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "getSecretToken onError:" + e);
            }
        });
    }


    /**
     * 动态获取模块配置
     */
    public synchronized void getDynamicInfo(String token) {
        Log.d(TAG, "getDynamicInfo gid=" + gid + ",sid=" + siteId+",stationId="+stationId);
        IMFileUploadHelper.getDynamicInfo(gid, siteId, stationId, token, new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getDynamicInfo onResponse:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    int code = jobj.optInt("code", -1);
                    String desc = jobj.optString("desc");
                    Log.d(TAG, "getDynamicInfo onResponse desc:" + desc);
                    if (code == 0) { // 0即成功
                        JSONObject data = jobj.optJSONObject("data");
                        JSONObject modules = data.optJSONObject("modules");
                        int advise = modules.optInt("advise");
                        int appeal = modules.optInt("appeal");
                        int report = modules.optInt("report");
                        int chat = modules.optInt("chat");
                        int bot = modules.optInt("bot");
                        // 获取动态参数回调
                        if (mLanveriaCustomerServiceCallBack != null) {
                            mLanveriaCustomerServiceCallBack.onGetDynamicInfo(modules.toString());
                        }
                        infoConfig = new DynamicInfoConfig.DynamicInfoConfigBuilder()
                                .setAppeal(appeal)
                                .setAdvise(advise)
                                .setReport(report)
                                .setChat(chat)
                                .setBot(bot)
                                .build();
                        getDynamicInfoSuccess = true;
                        ConnectionReadiness.saveDynamicInfo(mContext, infoConfig.flagString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "getDynamicInfo onError:" + e);
            }
        });
    }

    /**
     * 动态获取模块配置
     */
    public synchronized void getDynamicInfo(Context context, String gid, String sid, String stationId) {
        Log.d(TAG, "getDynamicInfo gid=" + gid + ",sid=" + sid+",stationId="+stationId);
        IMFileUploadHelper.getDynamicInfo(gid, sid, stationId,new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getDynamicInfo onResponse:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    int code = jobj.optInt("code", -1);
                    String desc = jobj.optString("desc");
                    Log.d(TAG, "getDynamicInfo onResponse desc:" + desc);
                    if (code == 0) { // 0即成功
                        JSONObject data = jobj.optJSONObject("data");
                        JSONObject modules = data.optJSONObject("modules");
                        int advise = modules.optInt("advise");
                        int appeal = modules.optInt("appeal");
                        int report = modules.optInt("report");
                        int chat = modules.optInt("chat");
                        int bot = modules.optInt("bot");
                        // 获取动态参数回调
                        if (mLanveriaCustomerServiceCallBack != null) {
                            mLanveriaCustomerServiceCallBack.onGetDynamicInfo(modules.toString());
                        }
                        infoConfig = new DynamicInfoConfig.DynamicInfoConfigBuilder()
                                .setAppeal(appeal)
                                .setAdvise(advise)
                                .setReport(report)
                                .setChat(chat)
                                .setBot(bot)
                                .build();
                        getDynamicInfoSuccess = true;
                        ConnectionReadiness.saveDynamicInfo(context, infoConfig.flagString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "getDynamicInfo onError:" + e);
            }
        });
    }

    /**
     * 判断参数是否合法
     */
    private boolean checkArgValidate(String gid, String siteId, String stationId) {
        if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(siteId)  && !TextUtils.isEmpty(stationId) ) {
            return true;
        } else {
            return false;
        }
    }

    public LanveriaCustomerServiceCallBack getLanveriaCustomerServiceCallBack() {
        return mLanveriaCustomerServiceCallBack;
    }

    public void setLanveriaCustomerServiceCallBack(LanveriaCustomerServiceCallBack mLanveriaCustomerServiceCallBack) {
        this.mLanveriaCustomerServiceCallBack = mLanveriaCustomerServiceCallBack;
    }

    protected String getParams() {
        return params;
    }

    protected void setParams(String params) {
        this.params = params;
    }
}
