/*
 * Persists app settings as key/value pairs in one private SharedPreferences file, with each getter
 * or setter reading or writing one named key. Every call opens the file through the Context it is
 * given, and each setter commits its change before returning. Getters supply a default when a key
 * is absent, such as true for the first-visit flags and the built-in address for the server URL.
 * Some accessors also copy the value into an in-memory field, and the no-argument getKey returns
 * that copy without touching storage.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences.Editor;

/**
 * 基本设置存取（使用SharedPreferences）
 */
public final class SettingsStore {
	/**
	 * Holds only key names and a few cached values; the settings themselves live in the preference
	 * file, so state survives this object.
	 */
	private static SettingsStore instance;
	/**
	 * Name of the preference file; changing it leaves everything already stored under the old name
	 * unreachable to these methods.
	 */
	private String prefFileName = "cb_set";
	private String randKey = "rand";
	private String monthKey = "month";
	private String monthTimeKey = "monthtime";
	private String sortKey = "sort";
	private String timeKey = "time";
	private String userIdKey = "user_id";
	private String keyKey = "key";
	private String cTimeKey = "c_time";
	private String serverUrlKey = "server_url";
	/**
	 * Returned by getServerUrl until setServerUrl stores another value.
	 */
	private String defaultServerUrl = "http://203.0.113.10:8098";
	private String databaseVersionKey = "database_version";
	private String chooseKey = "choose";
	private String readSetKey = "readset";
	/**
	 * The public key-name fields here and below can be reassigned by any caller, which changes the
	 * preference that the matching methods read and write.
	 */
	public String slideFlag = "slide";
	private String sdDirKey = "sd_dir";
	private String clientWidthKey = "client_width"; // 屏幕宽度
	private String clientHeightKey = "client_height"; // 屏幕高度
	private String clientDensityKey = "client_density"; // 屏幕密度
	public String firstLaunch = "is_first";
	public String firstShelf = "is_first_shelf";
	public String firstMain = "is_first_main";
	public String firstRead = "is_first_read";
	public String firstUpdate = "is_first_update";
	private String readTimeKey = "read_time";
	/**
	 * Overwritten on each getDatabaseVersion call.
	 */
	private int cachedDatabaseVersion;
	public String alarmClock = "alarm_clock";
	private String updateBookTimesKey = "updatebook_times";
	private String updateBookSerialsKey = "updatebook_serials";
	private String readTimeLevelKey = "readtime_level";
	private String readTimeTimeKey = "readtime_time";
	/**
	 * cachedUserId is refreshed by getUserId, getStoredUserId and setUserId; cachedKey is
	 * refreshed by setKey and getKey(Context).
	 */
	private String cachedUserId;
	private String cachedKey;
	private String cachedTime;

	public static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. Commit writes synchronously, and its boolean result is
	 * ignored here and in every other setter.
	 */
	public final void setDatabaseVersion(Context context, int databaseVer) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(databaseVersionKey, databaseVer);
		sharedPreferencesEdit.commit();
	}

	public final int getDatabaseVersion(Context context) {
		cachedDatabaseVersion = context.getSharedPreferences(prefFileName, 0)
				.getInt(databaseVersionKey, 0);
		return cachedDatabaseVersion;
	}

	public final String getTime(Context context) {
		cachedTime = context.getSharedPreferences(prefFileName, 0).getString(
				timeKey, "");
		return cachedTime;
	}

	public final void setTime(Context context, String time) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(timeKey, time);
		sharedPreferencesEdit.commit();
	}

	public final String getUserId(Context context) {
		cachedUserId = context.getSharedPreferences(prefFileName, 0).getString(
				userIdKey, "");
		return cachedUserId;
	}

	public final void setUserId(Context context, String userId) {
		cachedUserId = userId;
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(userIdKey, userId);
		sharedPreferencesEdit.commit();
	}

	/* 判断第一次进入应用 */
	public final boolean isFirstLaunch(Context context) {
		// Defaults to true, so the app counts as on its first launch until clearFirstLaunch writes
		// false; the shelf and main flags below follow the same pattern.
		return context.getSharedPreferences(prefFileName, 0).getBoolean(
				firstLaunch, true);
	}

	public final void clearFirstLaunch(Context context) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putBoolean(firstLaunch, false);
		sharedPreferencesEdit.commit();
	}

	/* 判断第一次进入书架 */
	public final boolean isFirstShelf(Context context) {
		return context.getSharedPreferences(prefFileName, 0).getBoolean(
				firstShelf, true);
	}

	public final void clearFirstShelf(Context context) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putBoolean(firstShelf, false);
		sharedPreferencesEdit.commit();
	}

	/* 判断第一次进入程序就首页主界面 */
	public final boolean isFirstMain(Context context) {
		return context.getSharedPreferences(prefFileName, 0).getBoolean(
				firstMain, true);
	}

	public final void clearFirstMain(Context context) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putBoolean(firstMain, false);
		sharedPreferencesEdit.commit();
	}

	public final String getCTime(Context context) {
		// Defaults to the string "0", not an empty string like most other string getters here.
		return context.getSharedPreferences(prefFileName, 0).getString(cTimeKey,
		"0");
	}

	public final int getChoose(Context context) {
		return context.getSharedPreferences(prefFileName, 0).getInt(chooseKey,
				0);
	}
	
	public final void setChoose(Context context, int value) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(chooseKey, value);
		sharedPreferencesEdit.commit();
	}

	public final int getReadSet(Context context) {
		// Gives 0 until setReadSet stores a value.
		return context.getSharedPreferences(prefFileName, 0).getInt(readSetKey,
				0);
	}
	
	public final String getSdDir(Context context) {
		return context.getSharedPreferences(prefFileName, 0)
				.getString(sdDirKey, "");
	}

	public final void setSdDir(Context context, String sdDir) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(sdDirKey, sdDir);
		sharedPreferencesEdit.commit();
	}

	public final int getClientWidth(Context context) {
		// Gives 0 until setClientWidth stores a value.
		return context.getSharedPreferences(prefFileName, 0).getInt(
				clientWidthKey, 0);
	}
	
	/** 存取包月有效期截止时间 */
	public final void setMonthTime(Context context, long monthTime) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		// Stored as a long, in the same milliseconds scale as System.currentTimeMillis, which
		// DeviceInfo.isSubscriptionActive compares it with.
		sharedPreferencesEdit.putLong(monthTimeKey, monthTime);
		sharedPreferencesEdit.commit();
	}

	public final long getMonthTime(Context context) {
		// Gives 0 when unset, which that check reads as expired.
		return context.getSharedPreferences(prefFileName, 0).getLong(
				monthTimeKey, 0);
	}

	/** 存取包月状态 */
	public final void setMonth(Context context, String month) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(monthKey, month);
		sharedPreferencesEdit.commit();
	}

	public final String getMonth(Context context) {
		// Empty when unset; DeviceInfo.isSubscriptionActive treats only "1" and "2" as subscribed.
		return context.getSharedPreferences(prefFileName, 0).getString(
				monthKey, "");
	}
	
	public final void setReadSet(Context context, int showSet) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(readSetKey, showSet);
		sharedPreferencesEdit.commit();
	}

	public final String getSort(Context context) {
		return context.getSharedPreferences(prefFileName, 0).getString(sortKey,
				"");
	}
	
	public final void setSort(Context context, String sortKey) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		// The parameter shadows the field, so this.sortKey is the preference key and the bare
		// sortKey is the stored value.
		sharedPreferencesEdit.putString(this.sortKey, sortKey);
		sharedPreferencesEdit.commit();
	}

	public final void setClientWidth(Context context, int clientWidth) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(clientWidthKey, clientWidth);
		sharedPreferencesEdit.commit();
	}

	public final void setClientHeight(Context context, int clientHeight) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(clientHeightKey, clientHeight);
		sharedPreferencesEdit.commit();
	}

	public final void setClientDensity(Context context, float clientDensity) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		// Density is kept as a float, unlike width and height, which are ints.
		sharedPreferencesEdit.putFloat(clientDensityKey, clientDensity);
		sharedPreferencesEdit.commit();
	}

	public final boolean isSlide(Context context) {
		// Defaults to true until setSlide stores false.
		return context.getSharedPreferences(prefFileName, 0).getBoolean(
				slideFlag, true);
	}
	
	public final void setSlide(Context context, boolean b) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putBoolean(slideFlag, b);
		sharedPreferencesEdit.commit();
	}

	public final void setUpdateBookTimes(Context context, String updateTimes) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(updateBookTimesKey, updateTimes);
		sharedPreferencesEdit.commit();
	}

	public final void setUpdateBookSerials(Context context,
			String updateBookSerialsValue) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(updateBookSerialsKey,
				updateBookSerialsValue);
		sharedPreferencesEdit.commit();
	}

	public final int getReadTimeLevel(Context context) {
		return context.getSharedPreferences(prefFileName, 0).getInt(
				readTimeLevelKey, 0);
	}

	/**
	 * Level and its timestamp are written in one commit, so the two values are stored together.
	 */
	public final void setReadTimeLevel(Context context, int level, long time) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putInt(readTimeLevelKey, level);
		sharedPreferencesEdit.putLong(readTimeTimeKey, time);
		sharedPreferencesEdit.commit();
	}

	public final void setReadTime(Context context, long time) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putLong(readTimeKey, time);
		sharedPreferencesEdit.commit();
	}

	public final long getReadTimeTime(Context context) {
		// Reads the timestamp written by setReadTimeLevel, not the one from setReadTime, which
		// uses a separate key.
		return context.getSharedPreferences(prefFileName, 0).getLong(
				readTimeTimeKey, 0);
	}
	
	public final String getStoredUserId(Context context) {
		// Reads the same key as getUserId and refreshes the same cache.
		cachedUserId = context.getSharedPreferences(prefFileName, 0).getString(
				userIdKey, "");
		return cachedUserId;
	}
	
	public final void setKey(Context context, String key) {
		cachedKey = key;
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(keyKey, key);
		sharedPreferencesEdit.commit();
	}
	
	public final String getKey(Context context) {
		cachedKey = context.getSharedPreferences(prefFileName, 0).getString(
				keyKey, "");
		return cachedKey;
	}
	
	public final String getKey() {
		// Returns only the in-memory copy: null until setKey or getKey(Context) has run in this
		// process.
		return cachedKey;
	}
	
	/** Base address of the ReaderService host (scheme, host and port). */
	public final String getServerUrl(Context context) {
		// Falls back to defaultServerUrl when nothing is stored; a stored value replaces the whole
		// base address.
		return context.getSharedPreferences(prefFileName, 0).getString(
				serverUrlKey, defaultServerUrl);
	}

	public final void setServerUrl(Context context, String serverUrl) {
		Editor sharedPreferencesEdit = context.getSharedPreferences(
				prefFileName, 0).edit();
		sharedPreferencesEdit.putString(serverUrlKey, serverUrl);
		sharedPreferencesEdit.commit();
	}

}
