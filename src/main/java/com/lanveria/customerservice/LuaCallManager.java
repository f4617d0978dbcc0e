/*
 * Static entry points for Lua: image requests go to the ImageGallery singleton, with the Game
 * instance as its Activity, and the remaining methods return device and network details.
 */
package com.lanveria.customerservice;

import android.os.Build;

import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.lanveria.enginedlqp.maindevelop.Game;

public class LuaCallManager {

	/** lua调用接口 */

	public static void RequestCapture(int requestEvent, String savePath) {
		Log.v(TAG, "RequestCapture");
		// requestEvent becomes the retained Lua callback id; note that showCapture takes its
		// arguments in reverse order.
		ImageGallery igallery = ImageGallery.getInstance(Game.getInstance());
		igallery.showCapture(savePath, requestEvent);

	}

	public static void RequestGallery(int requestEvent, String savePath) {
		Log.v(TAG, "RequestGallery");
		ImageGallery igallery = ImageGallery.getInstance(Game.getInstance());
		igallery.showGallery(savePath, requestEvent);
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceDetail() {
		return android.os.Build.MODEL;
	}

	public static int getConnectivity() {
		return NetWorkUtils.getAPNType(Game.getInstance());

	}

	public static String getMacAddress() {
		return NetworkUtils.getMacAddress(Game.getInstance());
	}
	
	
	private static String formatIpAddress(int ip) {
		String address = "";
		address += (ip & 0xff) + ".";
		address += (ip >> 8 & 0xff) + ".";
		address += (ip >> 16 & 0xff) + ".";
		address += (ip >> 24 & 0xff);
		return address;
	}
	
	
	/**
	 * 判断硬件是否能录音的接口
	 */
	public static int canRecord() {
		return 0;
	}

	private static final String TAG = "LuaCallManager";

}
