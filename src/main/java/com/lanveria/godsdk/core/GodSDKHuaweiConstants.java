package com.lanveria.godsdk.core;

/**
 * State and request codes shared by the HuaWei plugins.
 */
public class GodSDKHuaweiConstants {
	/** Set once the vendor game services have initialised. */
	public static boolean initSuccess = false;
	/** The signed-in player's open id; "" after logout. */
	public static String PLAYER_ID = "";

	/** Fallback for update-check extras that are absent. */
	public static int UPDATE_DEFAULT_VALUE = -99;
	/** Payment screen. */
	public static int REQ_CODE_BUYWITHPRICE = 4002;
	/** Account sign-in screen. */
	public static int REQUEST_SIGN_IN_LOGIN = 8888;
	/**
	 * Its value differs from every other code in this class; keep it that way so the codes can be
	 * told apart.
	 */
	public static int REQUEST_SIGN_IN_LOGIN_CODE = 1002;
	/** Sign-in screen started by the payment plugin. */
	public static int REQ_CODE_LOGIN = 2001;
}
