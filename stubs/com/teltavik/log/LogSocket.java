// Stand-in for the billing SDK (com.teltavik): there is no log upload server, so an upload writes the entry to the Android log and answers 0.
package com.teltavik.log;

import android.util.Log;

public class LogSocket {
	private static final LogSocket instance = new LogSocket();

	public static LogSocket getInstance() {
		return instance;
	}

	public int UpLoadLog(String appId, String type, String content) {
		Log.i("LogSocket", appId + " " + type + ": " + content);
		return 0;
	}

	public int UpLoadString(String appId, String type, String content) {
		Log.i("LogSocket", appId + " " + type + ": " + content);
		return 0;
	}
}
