/*
 * Implements LogWriter by passing info messages to Logcat's info level and both error forms to its
 * error level, one with the exception attached.
 */
package com.lanveria.customer.service.main;

import android.util.Log;

import com.lanveria.customer.service.service.LogWriter;

/**
 * 将日志输出到 Logcat
 */
public class ConnectionListener implements
		LogWriter {

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

}
