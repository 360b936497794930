package com.voipswitch.util;

import android.util.Log;

/**
 * Stand-in for the VoIP SDK's logger, which this source does not hold: hands every line on to
 * android.util.Log under one tag.
 */
public final class Logger {
	private static final String TAG = "VoipSwitch";

	private Logger() {
	}

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void infoException(Throwable t) {
		Log.i(TAG, String.valueOf(t), t);
	}
}
