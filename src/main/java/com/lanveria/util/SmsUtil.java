/*
 * Opens the device's messaging app through SENDTO intents. One method addresses a number with a
 * body prefilled from JSON; the other sends no address and an optional body.
 */
package com.lanveria.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtil {
	/**
	 * 短信发送成功标识
	 */
	public static final int SMS_SUCCESS = 0;
	/**
	 * 短信息为空标识
	 */
	public static final int SMS_TEXT_IS_EMPTY = 1;
	/**
	 * 短信发送目的地址为空标识
	 */
	public static final int SMS_DEST_ADDRESS_IS_EMPTY = 2;

	public static final String LOG_TAG = "SMS";

    /**
     * @param act
     * @param luaTableJson = {"content":"..", "number":"12312312312"};
     */
	public static void openSmsEdit(Activity act, String luaTableJson) {
        if ("".equals(luaTableJson)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(luaTableJson);
            String body = json.getString("content");
            String contact = json.getString("number");
            String uri = "sms:" + contact;
            Intent Intent_SendMessage = new Intent("android.intent.action.SENDTO", Uri.parse(uri));
            Intent_SendMessage.putExtra("sms_body", body);
            act.startActivity(Intent_SendMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	// 打开短信
	public static void OpenSms(Activity activity, String body) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SENDTO");
			// 设置这个标记才能在后台activity中启动
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("smsto:"));
			if (!body.isEmpty()) {
				intent.putExtra("sms_body", body);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
