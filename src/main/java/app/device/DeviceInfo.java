/*
 * Gathers screen, storage, network and telephony facts and holds app-wide paths and channel values
 * on one shared instance. Static screen helpers read DisplayMetrics from an Activity's default
 * display. Instance methods reach system services through the application field, which must be set
 * before they run. The directory helpers empty and delete folder trees, and the subscription check
 * combines a stored status and expiry read from SettingsStore.
 */
package app.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 获取一些和设备、应用相关信息
 */
public final class DeviceInfo {
	public int maxRetries = 3;

	private static DeviceInfo instance;
	public Application application;
	public String booksDir;
	public String channel;
	public String rootDir;
	public String imageDir;
	public String channelId;

	/**
	 * Synchronized lazy creation keeps a single instance; its fields start null, including
	 * application.
	 */
	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/** 得到屏幕分辨率 */
	public static String getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Width comes first, joined by an asterisk: metrics of 1080 by 1920 give "1080*1920".
		return new StringBuilder(String.valueOf(width)).append("*")
		.append(height).toString();
	}

	/** 得到屏幕宽度 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/** 得到屏幕高度 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/** 得到屏幕密度 */
	public static float getScreenDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/** 判断sdcard是否挂载 */
	public static boolean isSdCardMounted() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/** 删除制定目录下的文件 */
	public final boolean clearDirectory(String path) {
		// Stays false for a missing path, a non-directory or a folder holding only files; it turns
		// true only once a subdirectory is found and removed.
		boolean clearDirFlag = false;
		File file = new File(path);
		if (!file.exists()) {
			return clearDirFlag;
		}
		if (!file.isDirectory()) {
			return clearDirFlag;
		}
		String[] filelist = file.list();
		int fileSize = filelist.length;
		File temp = null;
		for (int i = 0; i < fileSize; i++) {
			// Adds a separator only if the path lacks a trailing one, so "/a/" and "/a" both give
			// "/a/x".
			if (path.endsWith(File.separator)) {
				temp = new File(path + filelist[i]);
			} else {
				temp = new File(path + File.separator + filelist[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// A subfolder is emptied first and then deleted, since File.delete removes only
				// empty directories; this child path is joined with "/" rather than
				// File.separator.
				clearDirectory(path + "/" + filelist[i]);
				deleteRecursively(path + "/" + filelist[i]);
				clearDirFlag = true;
			}
		}
		return clearDirFlag;
	}

	/** 删除制定目录下的文件和目录 */
	public final void deleteRecursively(String path) {
		// The tree is emptied before the root is deleted for the same reason; exceptions are
		// printed and swallowed, so callers get no failure signal.
		try {
			clearDirectory(path);
			File myFilePath = new File(path);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否有网络连接 */
	public final boolean isNetworkConnected() {
		// Stays false if anything throws, including when application is null.
		boolean isConnected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) application
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()
						&& ni.getState() == NetworkInfo.State.CONNECTED) {
					isConnected = true;
				}
			}
		} catch (Exception e) {
		}
		return isConnected;
	}

	/** 得到的Mac地址 */
	public final String getMacAddress() {
		WifiManager wifiMgr = (WifiManager) application
				.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or missing connection info yields an empty string, not null.
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());
		if (null != wifiInfo) {
			return wifiInfo.getMacAddress();
		}
		return "";
	}

	/** 获取手机号码 */
	public final String getPhoneNumber() {
		TelephonyManager telephonyManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	/** imei(手机唯一标示) */
	public final String getDeviceId2() {
		String identify = "";
		TelephonyManager telephonyManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		identify = telephonyManager.getDeviceId();
		return identify;
	}

	/**
	 * sim(通用集成电路卡)卡序列 获取当前SIM卡的序列号，（必须要有SIM卡，否则拿不到数据）
	 */
	public final String getSimSerialNumber2() {
		String sim = "";
		TelephonyManager telephonyManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		sim = telephonyManager.getSimSerialNumber();
		return sim;
	}

	/** 获取运营商名字 */
	public final String getOperatorName() {
		TelephonyManager telManager = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID prefix picks the label: null gives "未知", 46000 and 46002 share one
		// label, 46001 and 46003 each get their own, and any other value gives an empty string.
		String operatorString = telManager.getSubscriberId();
		String operatorName = "";
		if (operatorString == null) {
			operatorName = "未知";
		} else if (operatorString.startsWith("46000")
				|| operatorString.startsWith("46002")) {
			operatorName = "中国移动";
		} else if (operatorString.startsWith("46001")) {
			operatorName = "中国联通";
		} else if (operatorString.startsWith("46003")) {
			operatorName = "中国电信";
		} else {
			operatorName = "";
		}
		return operatorName;
	}

	public final String getChannelParam() {
		StringBuffer sb = new StringBuffer();
		// Channel "abc" gives "&channel=abc"; a null channelId appends the text "null".
		sb.append("&channel=").append(channelId);
		return sb.toString();
	}

	/** 判断包月是否在有效期内 */
	public final boolean isSubscriptionActive() {
		boolean flag = false;
		// True only when the stored status is "1" or "2" and now is at or before the stored
		// expiry; the default expiry of 0 always reads as expired.
		long monthTime = SettingsStore.getInstance().getMonthTime(application);
		long currentTime = System.currentTimeMillis();
		if (("2".equals(SettingsStore.getInstance().getMonth(application)) || "1"
				.equals(SettingsStore.getInstance().getMonth(application)))
				&& currentTime <= monthTime) {
			flag = true;
		}
		return flag;
	}
}
