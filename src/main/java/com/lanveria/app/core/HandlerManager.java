/*
 * Defines the integer message codes and string event names shared between the Java side and a Lua
 * layer, and routes those messages through one lazily created shared instance. handler switches on
 * an integer code: some codes (device and machine IDs, phone, battery, memory and network info,
 * vibration, downloads, dump and log uploads, signal strength) are served directly, and every
 * other code goes to listeners registered in mEventMap. String events go through handle to a
 * separate listener map, mStringEventMap. Results return to Lua through luaCallEvent, which writes
 * the event name, a status code and an optional result into Dict before calling the fixed Lua
 * entry kLuacallEvent.
 */
package com.lanveria.app.core;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lanveria.app.debug.Log;
import com.lanveria.app.file.FileDownload;
import com.lanveria.app.sys.GameSystemInfo;
import com.lanveria.app.sys.SimStrengthPhoneStateListener;
import com.lanveria.app.sys.WifiStrengthBroadcastReceiver;
import com.lanveria.engine.made.Dict;
import com.lanveria.enginedlqp.maindevelop.Game;
import com.lanveria.enginedlqp.maindevelop.GameActivity;
import com.lanveria.entity.statistics.UploadDumpFile;
import com.lanveria.entity.statistics.UploadLogFile;
import com.lanveria.util.BatteryUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.ThreadUtil;
import com.lanveria.util.ToolKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * lanveria engine定义的Handler常量
 */

public class HandlerManager {

	/**
	 * 其他应用分享到游戏内之后的回调处理的key
	 */
	public static final int HANDER_OPEN_SHARE_APP_RESULT = 1210;
	public static final int HANDER_IMSDK_RESULT = 1264;
	public static final int HANDMACHINE = 100;

	/**
	 * Created on the first getHandlerManager call and returned by every later call; instances
	 * built through the public constructor do not share its listener maps.
	 */
	private static HandlerManager handlerMachine;

	public static final int VERSION = 510;
	public static final int UPDATEVERSION = 511;
	/**
	 * 获取网络状态
	 */
	public static final int GET_NETWORK_AVAILABILITY = 512;
	/**
	 * Served inside handler by ToolKit.GetNetworkActivity, so listeners registered for this code
	 * are never run by handler.
	 */
	public static final int GET_NETWORK_ACTIVITY = 513;
	/**
	 * 设置网络
	 */
	public static final int HANDLER_SET_NEWWORK = 514;
	/**
	 * 显示菊花场景
	 */
	public static final int HANDLER_SHOW_LOADING_SCENE = 515;
	/**
	 * 关闭loading场景
	 */
	public static final int HANDLER_CLOSE_LOADING_SCENE = 516;
	/**
	 * 关闭背景提示框
	 */
	public static final int HANDLER_CLOSE_BACKGROUNDDIALOG = 517;

	/**
	 * 取设备ID
	 */
	public static final int SYS_DEVICE_ID = 518;
	/**
	 * 取机器ID
	 */
	public static final int SYS_MACHINE_ID = 519;

	/**
	 * 弹出音乐设置
	 */
	public static final int SETMUSIC = 610;

	/**
	 * 弹出音效设置
	 */
	public static final int SETSOUND = 611;
	/**
	 * 显示启动对话框
	 */
	public static final int HANDLER_SHOW_START_DIALOG = 910;

	/**
	 * 发送短信接收新密码
	 */
	public static final int SMS_GET_PW = 521;
	/**
	 * 获取手机相关信息
	 */
	public static final int SYS_PHONE_INFO = 522;
	/**
	 * 获取手机电量等信息
	 */
	public static final int SYS_BATTERY_INFO = 523;
	/**
	 * 获取内存相关信息
	 */
	public static final int SYS_MEMORY_INFO = 524;
	/**
	 * 预加载声音
	 */
	public static final int HANDLER_PRELOAD_SOUND = 1010;
	/**
	 * 移动支付
	 */
	public static final int HANDLER_MOBILE_PAY = 710;
	/**
	 * 华建支付
	 */
	public static final int HANDLER_HUAJIAN_PAY = 711;
	/**
	 * 沃支付
	 */
	public static final int HANDLER_WO_PAY = 712;
	/**
	 * 电信支付
	 */
	public static final int HANDLER_TELECOM_PAY = 713;
	/**
	 * 支付宝
	 */
	public static final int HANDLER_ALIX_PAY = 714;
	/**
	 * 银联
	 */
	public static final int HANDLER_UNION_PAY = 715;
	/**
	 * 易宝
	 */
	public static final int HANDLER_YIBAO_PAY = 716;
	/**
	 * 千橙
	 */
	public static final int HANDLER_QIAN_CHI_PAY = 717;
	/**
	 * 话付宝
	 */
	public static final int HANDLER_HUA_FU_BAO_PAY = 718;
	/**
	 * MM计费
	 */
	public static final int HANDLER_MMBILLING_PAY = 719;
	/**
	 * TongYi支付
	 */
	public static final int HANDLER_Start_TongYiPay = 720;
	/**
	 * 震动开始
	 */
	public static final int HANDLER_DEVICE_SHAKE = 1112;
	/**
	 * 震动停止
	 */
	public static final int HANDLER_VIBRATE_CANCLE = 1113;
	/**
	 * 进入使用条款触发的事件
	 */
	public static final int HANDLER_OPEN_SECRECY = 1115;
	/**
	 * 退出使用条款触发的事件
	 */
	public static final int HANDLER_CLOSE_SECRECY = 1116;
	/**
	 * 帮助触发的事件
	 */
	public static final int HANDLER_OPEN_HELP = 1117;
	/**
	 * 触发发送反馈
	 */
	public static final int HANDLER_SEND_FEEDBACK = 1118;
	/**
	 * 触发重发反馈
	 */
	public static final int HANDLER_RESEND_FEEDBACK = 1119;
	/**
	 * 打开意见反馈
	 */
	public static final int HANDLER_OPEN_FEEDBACK = 1200;
	/**
	 * handler更改lua反馈状态
	 */
	public static final int HANDLER_UPDATE_FEEDBACK = 1201;
	/**
	 * 亮度设置
	 */
	public static final int HANDLER_CHANGE_BRIGHTNESS = 1202;
	/**
	 * 打开新浏览器
	 */
	public static final int HANDLER_NEW_WEBVIEW = 1203;
	/**
	 * 设置详情url
	 */
	public static final int HANDLER_SET_WEBVIEWURL = 1204;
	/**
	 * Webview回退一个页面
	 */
	public static final int HANDLER_GOBACK_WEBVIEW = 1205;
	/**
	 * 删除Webview
	 */
	public static final int HANDLER_DEL_WEBVIEW = 1206;
	/**
	 * 请求意见反馈时
	 */
	public static final int HANDLER_GET_FEEDBACK_RESULT = 1214;
	/**
	 * 发送反馈
	 */
	public static final int HANDLER_SEND_FEEDBACK_RESULT = 1213;
	/**
	 * 显示使用条款
	 */
	public static final int HANDLER_SHOW_TERMS_OF_SERVICE = 1212;
	/**
	 * 是否分享
	 */
	public static final int HANDLER_SHARE_RESULT = 1209;
	/**
	 * 友盟分析
	 */
	public static final int HANDLER_UMENG_ANALYTICS = 1211;
	/**
	 * 关闭意见反馈
	 */
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKET = 1215;
	/**
	 * 关闭意见反馈结果
	 */
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT = 1216;
	/**
	 * 友盟反馈错误信息
	 */
	public static final int HANDLER_UMENG_ERROR = 1217;
	/**
	 * 下载文件
	 */
	public static final int HANDLER_DOWNLOAD_FILE = 1218;
	/**
	 * 下载xml
	 */
	public static final int HANDLER_DOWNLOAD_XML = 1219;
	/**
	 * 下载zip
	 */
	public static final int HANDLER_DOWNLOAD_ZIP = 1220;
	/**
	 * 显示下载文件弹出框并，开始下载文件
	 */
	public static final int HANDLER_SHOW_LOAD_FILE_DIALOG = 1221;
	/**
	 * 关闭下载文件
	 */
	public static final int HANDLER_CLOSE_LOAD_FILE_DIALOG = 1222;
	/**
	 * 刷新反馈列表
	 */
	public static final int HANDLER_UPDATE_FEEDBACK_INFO = 1223;
	/**
	 * 系统崩溃上传日志
	 */
	public static final int HANDLER_UPLOAD_DUMP_FILE = 1224;
	/**
	 * 处理系统返回值
	 */
	public static final int HANDLER_APP_ACTIVITYRESULT = 1225;
	/**
	 * 拨打电话
	 */
	public static final int HANDLER_AUTO_DIAL = 1226;
	/**
	 * 打开网页
	 */
	public static final int HANDLER_OPEN_WEBPAGE = 1228;
	/**
	 * 安装新的apk
	 */
	public static final int HANDLER_INSTALL_NWE_APK = 1240;
	/**
	 * 显示loading
	 */
	public static final int HANDLER_SHOW_LOADING_DIALOG = 1241;
	/**
	 * 关闭过渡loading
	 */
	public static final int HANDLER_CLOSE_LOADING_DIALOG = 1242;
	/**
	 * 显示弹窗
	 */
	public static final int HANDLER_SHOW_TOAST = 1243;
	/**
	 * 获取经纬度
	 */
	public static final int HANDLER_GET_LOCATION = 1244;
	/**
	 * 获取信号强度
	 */
	public static final int HANDLER_GET_SIGNALSTRENGTH = 1245;
	/**
	 * 选择本地图片
	 */
	public static final int HANDLER_CHOOSE_IMAGE = 1246;
	/**
	 * 上传意见反馈的图片
	 */
	public static final int HANDLER_UPLOAD_FEEDBACK_IMAGE = 1247;
	/**
	 * 上传日志压缩文件
	 */
	public static final int HANDLER_UPLOAD_LOG_FILE = 1248;

	/**
	 * No case in handler matches this code, so handler passes it to the default branch and only
	 * listeners registered in mEventMap see it.
	 */
	public static final int HANDLER_SAVE_HEAD = 813;
	
	public static final int HANDLER_HIDE_WEBVIEW = 2000;
	
	/**
	 * 显示嵌入式网页
	 */
	public static final int HANDLER_SHOW_EMBED_WEBVIEW = 1262;
	
	/**
	 * Paired with HANDLER_SHOW_EMBED_WEBVIEW (1262); like most codes here it has no case in
	 * handler and reaches only registered listeners.
	 */
	public static final int HANDLER_HIDE_EMBED_WEBVIEW= 1261;
	/**
	 * 打开短信
	 */
	public static final int HANDLER_OPEN_SMS = 1265;
	
	/**
	 * 视频播放完成之后的回调，需要Lua层监控回调的值【lua回调】。
	 */
	public static final int HANDLER_VIDEO_RESULT = 1263;
	
	public static final int HANDLER_OPEN_SMS_EDIT = 1273;

	public static final int HANDLER_AUTO_SELECT_DIAL = 1272;
	/**
	 * 开启网络设置
	 */
	public static final int HANDLER_OPEN_NET_SETTINGS = 1274;
	
	public static final int HANDLER_CHANGE_SCREEN_ORIENTATION = 1275;
	
	public static final int HANDLER_CUSTOMER_SERVICE_CALLBACK = 1279;
	
	public static final int HANDLER_SAVEIMAGE_TO_PHOTOALBUM = 1278;
	
	public static final int HANDLER_SCAN_QR_RESULT = 1271;
	
	public static final int HANDLER_CREATE_QR_RESULT = 1270;
	
	/**
	 * The QR codes 1269 to 1271 follow each other but are not in order of use: starting a scan is
	 * 1269, creating a code 1270 and the scan result 1271.
	 */
	public static final int START_SCAN_QR = 1269;
	
	// 打开摄像头权限
	public static final int OPEN_CANMER = 1300;
	// 写sd卡权限
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1301;
	// 读取电话权限 拨打电话权限
	public static final int PERMISSION_READ_PHONE_STATE = 1302;
	/**
	 * Permission codes occupy 1300 to 1309 with gaps; none has a case in handler, so each is
	 * delivered only through listeners.
	 */
	public static final int PERMISSION_INIT = 1307;
	
	public static final int PERMISSION_SHOW_TOAST = 1306;

	public static final int PERMISSION_OPEN_GALLERY = 1309;
	
	//跳转权限设置界面
	public static final int OPEN_PERMISSION_SETTING = 1308;

	// ActivityResult 请求码
	public static final int AR_TAKE_PHOTO_REQUEST_CODE = 4097;
	/**
	 * Activity request codes follow each other upward from 4097, so each result can be told apart
	 * by its code alone.
	 */
	public static final int AR_PICK_GALLERY_REQUEST_CODE = 4098;
	public static final int AR_CROP_PHOTO_REQUEST_CODE = 4099;
	public static final int AR_OPEN_QQ_REQUEST_CODE = 4100;
	public static final int AR_OPEN_WEIXIN_REQUEST_CODE = 4101;
	public static final int AR_SCAN_QR_REQUEST_CODE = 4102;
	public static final int AR_DEVICE_PLUGIN_CONSTANT = 39321;
	


	/**
	 * Creates the instance with no locking on the first call and returns the same object
	 * afterwards; the signal-strength Runnable in handler uses it to report its result.
	 */
	public static HandlerManager getHandlerManager() {
		if (handlerMachine == null) {
			handlerMachine = new HandlerManager();
		}
		return handlerMachine;
	}

	private Game context;

	public HandlerManager() {
	}

	/**
	 * Maps each integer code to its listeners in registration order; handleEvent runs them in that
	 * order, and because adding does not check for duplicates, one listener can appear more than
	 * once.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	/**
	 * String-keyed counterpart of mEventMap, read by handle and changed only through the String
	 * overloads of add and remove.
	 */
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();

	/**
	 * 添加事件监听
	 * 
	 * @param evt
	 * @param obj
	 */
	public void addEventListener(Integer evt, EventFunc obj) {
		// The list is created on the first registration for a code. Adding the same listener twice
		// makes it run twice per event, and one removeEventListener call drops only the first
		// copy, because ArrayList.remove(Object) removes a single match.
		ArrayList<EventFunc> list = mEventMap.get(evt);
		if (list == null) {
			list = new ArrayList<EventFunc>();
			mEventMap.put(evt, list);
		}
		list.add(obj);
	}

	/**
	 * 添加事件监听
	 * 
	 * @param evt
	 * @param obj
	 */
	public void addEventListener(String evt, EventFunc obj) {
		// Same rules as the Integer overload, applied to mStringEventMap.
		ArrayList<EventFunc> list = mStringEventMap.get(evt);
		if (list == null) {
			list = new ArrayList<EventFunc>();
			mStringEventMap.put(evt, list);
		}
		list.add(obj);
	}

	/**
	 * 获取方法：调用唯一参数名称取值
	 */
	public String getParam(String evt) {

		// Reads from the Dict section named evt under the key evt plus "_parm"; for example, evt
		// "openWebPage" reads key "openWebPage_parm".
		String parm = Dict.getString(evt, evt + kparmPostfix);

		Log.i(evt, "HandlerManager.getParm()获取参数值： " + parm);

		return parm;
	}

	/**
	 * 获取方法：调用多个参数名称组合取值
	 */
	public String getParam(String evt, String[] parmStr) {

		// Each name in parmStr is read from the Dict section evt under that exact name, without
		// the "_parm" suffix. The TreeMap keeps one entry per name, so a repeated name gives a
		// single key. An empty array yields an empty map, and a null array throws at
		// parmStr.length.
		TreeMap<String, Object> parmMap = new TreeMap<String, Object>();
		for (int i = 0; i < parmStr.length; i++) {
			parmMap.put(parmStr[i], Dict.getString(evt, parmStr[i]));
		}
		return new JsonUtil(parmMap).toString();
	}

	/**
	 * 把字符串事件分发给其监听者
	 *
	 * @param evt
	 * @param parm
	 */
	public void handle(String evt, Object parm) {

		// An event with no registered list returns silently. A listener must not add or remove
		// listeners for the same event while it runs, because the for-each iterator over the
		// ArrayList would throw ConcurrentModificationException.
		ArrayList<EventFunc> list = mStringEventMap.get(evt);
		if (list == null)
			return;
		for (EventFunc func : list) {
			func.run(parm);
		}
	}

	/**
	 * 把整型事件分发给其监听者
	 * 
	 * @param evt
	 * @param parm
	 */
	public void handleEvent(int evt, Object parm) {

		// The int is boxed to Integer for the lookup, so it matches keys stored by
		// addEventListener(Integer, ...). The iteration rules of handle apply here too.
		ArrayList<EventFunc> list = mEventMap.get(evt);
		if (list == null)
			return;
		for (EventFunc func : list) {
			func.run(parm);
		}
	}

	/**
	 * Listeners receive whatever object was passed as parm to handle, handleEvent or handler,
	 * which may be null.
	 */
	public interface EventFunc {
		public void run(Object obj);
	}

	/**
	 * 统一的事件处理对象，未内置处理的事件交给监听者
	 * 
	 * @param what
	 */
	public void handler(int what,Object obj,String preURL) {

		// Logs the calling thread's id, since only the signal-strength case moves work to the Lua
		// thread and every other case runs on the caller's thread.
		Log.d("sam.wong", "handler" + Thread.currentThread().getId());

		switch (what) {
		// Java matches cases regardless of where default is placed, so only codes without a case
		// below reach handleEvent. Listeners registered for a code that has its own case here are
		// never run by handler.
		default:
			handleEvent(what, obj);
			break;

		// The ID is passed straight to luaCallEvent, so a null ID is reported to Lua as failure
		// code 1.
		case SYS_DEVICE_ID:
			luaCallEvent("getDeviceId",
					GameSystemInfo.onGetDeviceId(Game.mActivity,true));
			break;
		case SYS_MACHINE_ID:
			luaCallEvent("getMachineId",
					GameSystemInfo.onGetMachineId(Game.mActivity,true));
			break;

		case GET_NETWORK_AVAILABILITY:
			ToolKit.GetNetworkAvailability();
			break;
		case GET_NETWORK_ACTIVITY:
			ToolKit.GetNetworkActivity();
			break;
		case HANDLER_SET_NEWWORK:
			ToolKit.setNetworkMethod();
			break;
		case SYS_PHONE_INFO:
			luaCallEvent("getPhoneInfo",
					GameSystemInfo.LocalInfo(Game.mActivity));
			break;
		case SYS_BATTERY_INFO:
			// Passes kGetBatteryLevel on to BatteryUtil; no result is sent to Lua from this method
			// for this case.
			BatteryUtil.getBatteryLevel(kGetBatteryLevel);
			break;
		case SYS_MEMORY_INFO:
			MemoryUtil.getMemory();
			break;
		// Sends the same machine ID as SYS_MACHINE_ID, but under the event name
		// "sendSmsByGetNewPW", so Lua receives it through a different callback.
		case SMS_GET_PW:
			luaCallEvent("sendSmsByGetNewPW",
					GameSystemInfo.onGetMachineId(Game.mActivity,true));
			break;
		case HANDLER_DEVICE_SHAKE:
			// In the Android vibration pattern format, {0, 500} means no delay and then 500 ms of
			// vibration, and a repeat index of -1 plays the pattern once.
			long[] pattern = { 0, 500 };
			Game.vibrate(pattern, -1);
			break;

		case HANDLER_DOWNLOAD_FILE:
			// obj must be a String or the cast throws ClassCastException; preURL is used only in
			// this case.
			new FileDownload().doDownload((String) obj, preURL);
			break;
		case HANDLER_PRELOAD_SOUND:
			// Like the download and upload cases, each request gets a new helper object, so no
			// state is carried between requests.
			new ThreadUtil().doPreloadSound((String) obj);

			break;
		case HANDLER_UPLOAD_DUMP_FILE:
			new UploadDumpFile().execute((String) obj);
			break;
		
		case HANDLER_UPLOAD_LOG_FILE:
			new UploadLogFile().execute((String) obj);
			break;
		case HANDLER_GET_SIGNALSTRENGTH:
			// The lookup is posted to the Lua thread, so handler returns before the strength is
			// read, and the reply arrives later through the shared instance.
			Game.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					int level;
					WifiManager wm = (WifiManager) Game.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					// The choice depends on Wi-Fi being enabled, not connected. With the Wi-Fi
					// radio on but no network joined, the Wi-Fi receiver's value is still reported
					// instead of the SIM value.
					if (wm.isWifiEnabled()){
						level = WifiStrengthBroadcastReceiver.getStrength();
					}else {
						level = SimStrengthPhoneStateListener.getStrength();
					}
					// The result is sent as a JSON object with one key, for example
					// {"signalStrength": 3}, under the event name kGetSignalStrength.
					TreeMap<String, Object> signalMap = new TreeMap<String, Object>();
					signalMap.put("signalStrength", level);
					JsonUtil json = new JsonUtil(signalMap);
					HandlerManager.getHandlerManager().luaCallEvent(kGetSignalStrength, json.toString());
				}
			});
			
			break;
		}
	}

	/**
	 * 回调lua事件结果，result为null时按失败回调
	 * @param evt
	 * @param result
	 */
	public void luaCallEvent(String evt,String result) {
		// Order matters: the event name is stored under section and key "LuaEventCall" first, then
		// the status and result, and call_lua runs last so Lua reads a complete record. On
		// success, status 0 is written and the result goes under evt plus "_result", for example
		// "getDeviceId_result". A null result writes status 1 and nothing under the result key.
		Dict.setString(kcallEvent, kcallEvent, evt);
		if (result != null) {
			Dict.setInt(evt, kCallResult, 0);
			Dict.setString(evt,evt+kResultPostfix,result);
		}else {
			Dict.setInt(evt, kCallResult, 1);
		}
		GameActivity.call_lua(kLuacallEvent);
	}


	/**
	 * 回调lua事件失败
	 * @param evt
	 * @param result
	 */
	public void luaCallEventFail(String evt,String result) {
		// Writes the same event name and failure status 1 that luaCallEvent writes for a null
		// result, and does not write the result argument to Dict.
		Dict.setString(kcallEvent, kcallEvent, evt);
		Dict.setInt(evt, kCallResult, 1);
		GameActivity.call_lua(kLuacallEvent);
	}


	/**
	 * 移除事件监听
	 * 
	 * @param evt
	 * @param obj
	 */
	public void removeEventListener(Integer evt, EventFunc obj) {

		ArrayList<EventFunc> list = mEventMap.get(evt);
		if (list == null)
			return;

		// Removes only the first matching copy. An emptied list stays in the map, so later events
		// find it and run no listeners.
		list.remove(obj);
	}

	/**
	 * 移除事件监听
	 * 
	 * @param evt
	 * @param obj
	 */
	public void removeEventListener(String evt, EventFunc obj) {

		ArrayList<EventFunc> list = mStringEventMap.get(evt);
		if (list == null)
			return;

		list.remove(obj);
	}

	/**
	 * 移除该事件的全部监听
	 * 
	 * @param evt
	 */
	public void removeEventListeners(Integer evt) {

		// Drops the whole entry for the code, so a later addEventListener starts a fresh list.
		ArrayList<EventFunc> list = mEventMap.get(evt);
		if (list == null) {
			return;
		} else {
			mEventMap.remove(evt);
		}

	}

	/**
	 * 移除该事件的全部监听
	 * 
	 * @param evt
	 */
	public void removeEventListeners(String evt) {

		// String counterpart of removeEventListeners(Integer); an unknown event name changes
		// nothing.
		ArrayList<EventFunc> list = mStringEventMap.get(evt);
		if (list == null) {
			return;
		} else {
			mStringEventMap.remove(evt);
		}

	}

	public void setContext(Game lanveria) {

		this.context = lanveria;
	}

	/************************************************************lua回调
	 * start*******************************************************************/
	// luaCallEvent 回调事件统一名称
	public static final String kLuacallEvent = "event_call";
	// luaCallEvent 存放事件名的键，以及结果、参数的后缀名
	public static final String kcallEvent = "LuaEventCall";
	/**
	 * Appended to the event name to form the Dict key that holds a result, for example
	 * "getMachineId" becomes "getMachineId_result".
	 */
	public static final String kResultPostfix = "_result";
	/**
	 * Appended to the event name by getParam(String) to form the parameter key inside that event's
	 * Dict section.
	 */
	public static final String kparmPostfix = "_parm";
	// 回调判断值
	public static final String kCallResult = "CallResult";

	// 检测版本更新
	public static final String kupdateVersion = "updateVersion";
	public static final String kversionCode = "versionCode";
	public static final String kversionName = "versionName";

	// 显示loading场景
	public static final String kShowLoadingScene = "ShowLoadingScene";
	// 关闭Loading框
	public static final String kHideLoadingScene = "HideLoadingScene";
	//显示菊花
	public static final String kShowLoadingDialog = "ShowLoadingDialog";
	//关闭菊花
	public static final String kHideLoadingDialog = "HideLoadingDialog";
	//显示提示框
	public static final String kShowToast = "ShowToast";

	// 进入客服系统
	public static final String kEnterKeFuSystem = "enterKeFuSystem";

	// 删除webView

	public static final String kDelWebView = "DelWebView";

	// 打开新的用webview打开的网页
	public static final String kNewWebView = "NewWebView";

	// 充值信息

	public static final String kIapPayInfo = "IAPPayInfo";

	// 调用渠道方法
	public static final String kCallChannelMethod = "callChannelMethod";

	// webView 回退上一个地址
	public static final String kGoBackWebViewUrl = "GoBackWebViewUrl";
	// 使用WebView弹出详情页
	public static final String kSetWebViewUrl = "SetWebViewUrl";
	// 显示嵌入式网页
	public static final String kShowEmbedWebView = "ShowEmbedWebView";
	// 隐藏嵌入式网页
	public static final String kHideEmbedWebView = "HideEmbedWebView";
	
	public static final String kImSdkResultCallBack = "kImSdkResultCallBack";
	/**
	 * 选择本地图片
	 */
	public static final String kChooseImage = "chooseImage";
	
	/**
	 * 下载对应 URL的图片，返回保存在本地的Url
	 */
	public static final String kDownloadImage = "DownloadImage";
	/**
	 * 切换屏幕方向
	 */
	public static final String kChangeScreenOrientation = "changeScreenOrientation";
	/**
	 * 切换屏幕方向的回调
	 */
	public static final String kChangeScreenOrientationCallBack = "changeScreenOrientationCallBack";
	public static final String kImageName = "ImageName";
	public static final String kImageUrl = "ImageUrl";
	public static String kUploadHeadImage = "UploadHeadImage";
	public static final String kDownloadHead = "DownloadHeadImage";
	public static final String kSaveHeadImageName = "SaveHeadImageName";
	public static final String kUpdateAPK = "updateAPK";
	/**
	 * 版本同步接口，返回本地版本和最新版本
	 */
	public static final String kVersion_sync = "Version_sync";
	/**
	 * 获取分享微信返回值
	 */
	public static final String kShareResultCallBack = "getWeiChatCallback";
	
	/**
	 * 启动外置应用
	 */
	public static final String kOpenShareAppCallBack = "openShareAppCallBack";
	
	/**
	 * 微信分享
	 */
	public static final String kWeiChatShare = "openWeiChatShare";
	public static final String kOpenWebPage = "openWebPage";
	public static final String kRemoveAds = "removeAds";
	public static final String kShowADS = "showADS";
	
	public static final String kSplashScreenFinish = "splashScreenFinish";
	
	public static final String kUpdateUUID = "updateUUID";
	
	public static final String kSendFeedback = "sendFeedback";
	public static final String kReSendFeedback = "reSendFeedback";
	public static final String kUploadFeedbackImage = "uploadFeedbackImage";
	
	public static final String kAutoDial = "autoDial";
	public static final String kAutoSelectDial = "autoSelectDial";
	public static final String kOpenSmsEdit = "openSmsEdit";
	/**
	 * 开启网络设置界面 
	 */
	public static final String kOpenNetSettings = "openNetSettings";
	
	/**
	 * Handed to BatteryUtil.getBatteryLevel by the SYS_BATTERY_INFO case in handler.
	 */
	public static final String kGetBatteryLevel = "GetBatteryLevel";
	
	public static final String kGetNetworkActivity = "GetNetworkActivity";
	
	public static final String kGetNetworkAvailability = "GetNetworkAvailability";
	
	public static final String kSetNetwork = "setNetwork";
	
	public static final String kSetAdsVisible = "setAdsVisible";
	public static final String kGetAppInfo = "getInstalledAppInfo";
	public static final String kGetApkInfo = "getUninstallApkInfo";
	public static final String kCustomerServiceCallBack = "onCustomerServiceCallBack";
	public static final String kReportCustomConfig = "reportCustomConfig";
	public static final String kSaveImageToPhotoAlbumCallBack = "saveImageToPhotoAlbumCallBack";
	/**
	 * 开启TongYi支付
	 */
	public static final String kStartTongYiPay = "startTongYiPay";
	/**
	 * 内存信息
	 */
	public static final String kGetMemory = "getMemory";
	
	public static final String kGetAvailMemory = "getAvailMemory";
	
	/**
	 * Event name under which the signal-strength JSON built in handler is returned to Lua.
	 */
	public static final String kGetSignalStrength = "getSignalStrength";
	
	public static final String IAPResponseInfo = "IAPResponseInfo";
	
	public static final String IAPResponseRecord = "IAPResponseRecord";
	
	public static final String kVideoResultCallback = "videoResultCallback";
	
	public static final String kShowVibrate = "showVibrate";
	public static final String kPreloadSound = "preloadSound";
	public static final String kReportError = "reportError";
	
	public static final String kCheckPermission = "checkPermission";
	
	public static final String kOpenAppSettings= "openPermissionSetting";
	
	/**
	 * Callback names for creating and scanning QR codes, kept next to the integer codes
	 * HANDLER_CREATE_QR_RESULT and HANDLER_SCAN_QR_RESULT.
	 */
	public static final String CALLBACK_CREATE_QR = "onCreateQRCallBack";
	
	public static final String CALLBACK_SCAN_QR = "onScanQRCallBack";
	
	/************************************************************lua回调
	 * end*******************************************************************/

}
