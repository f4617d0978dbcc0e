/*
 * Sends errors raised by game scripts to Bugly crash reporting. Each report is a JSON object with
 * a "msg" and a nested "param" JSON string. That nested string can carry a Bugly app id, a scene
 * tag, a user id and a Lua stack. The app id and tag are applied before the message check, so a
 * report with an empty msg still initialises Bugly.
 */
package com.lanveria.entity.statistics;

import com.lanveria.enginedlqp.maindevelop.Game;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyReport {

    private static BuglyReport instance;

    public static BuglyReport getInstance() {

        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    public void init() {

    }

    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new BuglyReport();
        }
    }

    /**
     * Called on every report that carries an app id, so CrashReport.initCrashReport can run many
     * times.
     */
    private void init(String appId) {
        if (appId != null && !appId.isEmpty()) {
            CrashReport.initCrashReport(Game.mActivity.getApplicationContext(), appId, false);
        }
    }

    public void reportError(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);

            // "param" is itself a JSON string, for example
            // {"msg":"boom","param":"{\"uid\":\"7\",\"bugly_tag\":3}"}. If it is missing, "{}"
            // gives an empty object.
            String extInfo = jsonObject.optString("param", "{}");
            JSONObject jsonExtObject = new JSONObject(extInfo);

            String buglyAppId = jsonExtObject.optString("bugly_appid", "");
            if (!buglyAppId.isEmpty()) {
                init(buglyAppId);
            }

            //tag
            int sceneTag = jsonExtObject.optInt("bugly_tag", 0);
            // A tag of 0 or less, including a missing tag, is not set.
            if (sceneTag > 0) {
                CrashReport.setUserSceneTag(Game.mActivity, sceneTag);
            }

            String msg = jsonObject.optString("msg", "");
            if (msg.isEmpty()) {
                return;
            }

            String luaStack = jsonExtObject.optString("lua_stack", "");
            BuglyLog.d("lua_stack::", luaStack);

            //report with user id
            CrashReport.setUserId(jsonExtObject.optString("uid", ""));
            // The Throwable is created here, so its stack trace shows this Java call site. The
            // script stack is recorded separately through BuglyLog just before.
            CrashReport.postCatchedException(new Throwable(msg));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
