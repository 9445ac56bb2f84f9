// Replacement of an outside library (com.alex.log): a small logger with a fixed tag; called members only.
package com.alex.log;

import android.util.Log;

public final class ALog {

	private static final String TAG = "ALog";

	private static volatile boolean debug = true;

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void i(String msg) {
		if (debug) Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (debug) Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (debug) Log.w(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (debug) Log.d(TAG, String.valueOf(msg));
	}
}
