// Stand-in for the billing SDK (com.teltavik): phone checks.
package com.teltavik.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneInfoTools {
	public static boolean isUnicomCard(String imsi) {
		return imsi != null && (imsi.startsWith("46001") || imsi.startsWith("46006"));
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
