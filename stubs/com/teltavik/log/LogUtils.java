// Stand-in for the billing SDK (com.teltavik): the SDK's log lines go to the Android log.
package com.teltavik.log;

import android.util.Log;

public class LogUtils {
	public static void myLog_i(String msg, String tag, String module) {
		Log.i(tag, module + ": " + msg);
	}
}
