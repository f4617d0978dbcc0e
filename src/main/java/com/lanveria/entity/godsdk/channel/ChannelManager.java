/*
 * Dispatches JSON calls to per-channel helper classes that are found by name at runtime.
 * callChannelMethod parses "channelName" and "param", and callNativeClass builds the class name
 * and records it in classMap. runReflectObject loads that class, creates a fresh instance with its
 * no-argument constructor and invokes a public one-String method on it. onExit later replays every
 * recorded class with an "onExit" call. Reflective failures are printed and reported as false
 * rather than thrown.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {
	/**
	 * 负责调用第三方的原生包的管理类
	 */
	private static ChannelManager instance;
	
	/**
	 * 把调用过的渠道类名都添加到该map中，退出时依次调用其onExit
	 */
	private HashMap<String, String> classMap = new HashMap<String, String>();
	
	private boolean callNativeClass(String methodName, String channelName, String param){
		Log.d("ChannelManager", "methodName="+methodName+"---param="+param);
		if (channelName != null && !channelName.isEmpty()) {
			// The channel name is turned into a class in this package, e.g. "Huawei_hms_cn"
			// resolves to com.lanveria.entity.godsdk.channel.Huawei_hms_cnHelper.
			String classPath = "com.lanveria.entity.godsdk.channel."+channelName+"Helper";
			// The class is recorded before the reflective call, so a class that fails to load
			// still gets an onExit attempt later, which fails the same way.
			classMap.put(classPath, classPath);
			return runReflectObject(classPath, methodName, param);
		}else{
			Log.d("callNativeClass", "-- fail");
			return false;
		}
	}

	public static ChannelManager getInstance(){
		if (instance == null) {
			initInstance();
		}
		return instance;
	}
	
	// 双重检查锁定(可以避免非线程安全)，通过实现阻塞的方式
	private static synchronized void initInstance(){
		if (instance == null) {
			instance = new ChannelManager();
		}
	}

	/**
	 * 反射创建类实例并调用其带一个字符串参数的方法
	 */
	private boolean runReflectObject(String classPath, String methodName, String param) {
		try {
			Class<?> clz = Class.forName(classPath);
			// Each call builds a new object through the public no-argument constructor rather than
			// through the target's getInstance.
			Object object = clz.newInstance();
			
			// Only a public method taking exactly one String matches; for onExit the argument is
			// "".
			Method callChannelMethod = clz.getMethod(methodName, new Class[] {String.class});
			callChannelMethod.invoke(object, new Object[] {param});
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean callChannelMethod(String str){
		try {
			JSONObject json = new JSONObject(str);
			String channelName = json.optString("channelName", "");
			// Here param defaults to "", unlike the "{}" default used inside the helpers.
			String param = json.optString("param", "");
			return callNativeClass("callChannelMethod", channelName, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void onStart(){

	}
	/**
	 * 页面回退到前台运行
	 */
	public void onRestart(){
		
	}

	public void onResume(){

	}
	
	public void onPause(){

	}
	
	public void onStop(){

	}

	public void onDestroy(){

	}
	/**
	 * 游戏客户端退出时调用此方法
	 */
	public boolean onExit(){
		// Returns false only when no channel has been called yet; otherwise it returns true
		// whether or not each onExit invocation succeeded.
		if (classMap.isEmpty()) {
			return false;
		}
		Set<Map.Entry<String, String>> set = classMap.entrySet();
		for(Map.Entry<String, String> paramEntry : set) {
			runReflectObject(paramEntry.getKey(), "onExit", "");
		}
		return true;
	}
}
