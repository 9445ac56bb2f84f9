/*
 * Sets up process-wide state when the application starts. It configures the image loader, loads
 * reader settings, picks a storage root and creates its image and books folders, points the book
 * database at that root, and records the version, channel and screen size. It then turns off debug
 * logging and sets up the analytics agent. The chosen root is saved in SettingsStore, so later
 * launches take it from the first branch.
 */
package qd.cb.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.alex.http.AHttpInit;
import com.alex.log.ALog;
import com.app.cache.BookDatabase;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.reader.ReaderSettings;
import app.book.response.BookHttpService;

public class CBApp extends Application {

	/**
	 * Shared instance whose application, rootDir, folder paths and channel fields onCreate fills
	 * in.
	 */
	DeviceInfo config = DeviceInfo.getInstance();
	SettingsStore settings = SettingsStore.getInstance();

	
	@Override
	public void onCreate() {
		super.onCreate();

		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Three loader threads at priority 3 (NORM_PRIORITY 5 minus 2); LIFO order serves the most
		// recently requested image first, and disk files are named by the MD5 of the image URI.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options).build();

		ImageLoader.getInstance().init(configuration);

		ReaderSettings.getInstance().load(this);

		config.application = this;

		String rootPath = SettingsStore.getInstance().getSdDir(config.application.getApplicationContext());

		config.rootDir = "" + Environment.getExternalStorageDirectory();
		
		// Null or empty means no root was saved yet: mounted external storage gets an rqshuba
		// folder, otherwise the app's files folder is used, and the result is stored for the next
		// start.
		if (null != rootPath && !"".equals(rootPath)) {
			config.rootDir = rootPath;
		} else {
			String sdCardState = Environment.getExternalStorageState();
			if (android.os.Environment.MEDIA_MOUNTED.equals(sdCardState)) {
				config.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rqshuba/";
			} else {
				// The app's own files folder (on a device /data/data/<package>/files/).
				config.rootDir = config.application.getFilesDir().getAbsolutePath() + "/";
			}
			SettingsStore.getInstance().setSdDir(config.application, config.rootDir);
		}
		
		// These must be set before CacheDbHelper is first loaded, because its static dbPath reads
		// rootDir only once.
		config.imageDir = config.rootDir + "image/";

		config.booksDir = config.rootDir + "books/";

		File localFile1 = new File(config.rootDir);

		// mkdir makes only the last folder, so rootDir has to exist before image/ and books/ are
		// made inside it.
		if (localFile1.exists() == false) {
			localFile1.mkdir();
		}

		File localFile2 = new File(config.imageDir);
		if (localFile2.exists() == false) {
			localFile2.mkdir();
		}

		File localFile3 = new File(config.booksDir);
		if (localFile3.exists() == false) {
			localFile3.mkdir();
		}

		BookDatabase.dbPath = config.rootDir + "cbbooks.db";

		try {

			PackageInfo packageInfo = config.application
					.getPackageManager().getPackageInfo(
							config.application.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			// channelId holds the version code as text, e.g. 12 becomes "12"; if the lookup fails
			// it is left unchanged.
			config.channelId = String.valueOf(packageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		try {
			ApplicationInfo appInfo = config.application.getPackageManager()
					.getApplicationInfo(config.application.getPackageName(),
							PackageManager.GET_META_DATA);
			// The channel is read from a meta-data entry in the app manifest.
			config.channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		 Context context = config.application.getApplicationContext();
	        DisplayMetrics metrics =  context .getResources().getDisplayMetrics();
	        int clientWidth = metrics.widthPixels;
	        int clientHeight = metrics.heightPixels;
	        float clientDensity = metrics.density;
	        // Screen width and height in pixels and the density factor are stored in
	        // SettingsStore.
	        SettingsStore.getInstance().setClientWidth(context, clientWidth);
	        SettingsStore.getInstance().setClientHeight(context, clientHeight);
	        SettingsStore.getInstance().setClientDensity(context, clientDensity);

		BookHttpService.getInstance().setApplication(this);

		// Debug output is switched off and the analytics agent is set up without debug mode.
		ALog.setDebug(false);
		AHttpInit.setInit(false);

		MobclickAgent.setDebugMode(false);
		MobclickAgent.onError(this);
		
		MobclickAgent.updateOnlineConfig(this);

	}
}
