/*
 * Sends info-level messages to Android's log, tagged with the default "pribevo" tag, a class's
 * simple name, or a given tag.
 */
package com.pribevo.app.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
	private static final String TAG = "pribevo";

	private LogUtil(){}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(Class<?> cls, String msg) {
		// For example, Feedback.class logs under the tag "Feedback".
		info(cls.getSimpleName(), msg);
	}

	/**
	 * A null msg (e.g. a bare e.getMessage()) is logged as "null".
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
