package com.lanveria.customerservice;

import android.os.Build;

import com.lanveria.app.debug.Log;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.lanveria.enginedlqp.maindevelop.Game;

public class LuaCallManager {

	/** lua调用接口 */

	public static void RequestCapture(int requestEvent, String savePath) {
		Log.v(TAG, "RequestCapture");
		ImageGallery igallery = ImageGallery.getInstance(Game.getInstance());
		igallery.showCpture(savePath, requestEvent);

	}

	public static void RequestGallery(int requestEvent, String savePath) {
		Log.v(TAG, "RequestGallery");
		ImageGallery igallery = ImageGallery.getInstance(Game.getInstance());
		igallery.showCallery(savePath, requestEvent);
	}

	public static String getOSVersion() {
		String version = Build.VERSION.RELEASE;
		return version;
	}

	public static String getDeviceDetail() {
		String mDevice = android.os.Build.MODEL;
		return mDevice;
	}

	public static int getConnectivity() {
		int net = NetWorkUtils.getAPNType(Game.getInstance());
		return net;

	}

	public static String getMacAddress() {
		String mac = "";
		mac = NetworkUtils.getMacAddress(Game.getInstance());
		return mac;
	}
	
	
	/**
	 * Takes the lowest byte as the first octet, so 0x0100A8C0 gives 192.168.0.1.
	 */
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
		// Always reports 0, whatever the hardware.
		return 0;
	}

	private static final String TAG = "LuaCallManager";

}
