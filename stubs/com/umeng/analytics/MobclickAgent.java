// Plain stand-in for the analytics agent: analytics are not rebuilt; calls are only logged when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static boolean debug;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void onError(Context context) {
		log("onError");
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static void log(String message) {
		if (debug) {
			Log.d("MobclickAgent", message);
		}
	}
}
