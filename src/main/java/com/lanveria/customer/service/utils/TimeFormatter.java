package com.lanveria.customer.service.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the chat rows.
 */
public class TimeFormatter {

	/** Rows closer than this share one time stamp. */
	private static final long CLOSE_INTERVAL = 60 * 1000L;

	/** "yyyy-MM-dd HH:mm" when fullDate; otherwise "HH:mm" for today and "MM-dd HH:mm" before. */
	public static String formatTime(Context context, Date date, boolean fullDate) {
		String pattern = "yyyy-MM-dd HH:mm";
		if (!fullDate) {
			Calendar now = Calendar.getInstance();
			Calendar then = Calendar.getInstance();
			then.setTime(date);
			boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
			pattern = today ? "HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static boolean isCloseInTime(long time1, long time2) {
		return Math.abs(time1 - time2) < CLOSE_INTERVAL;
	}
}
