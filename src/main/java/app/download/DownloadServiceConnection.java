/*
 * Keeps the bound DownloadService so callers can ask whether a given book URL is downloading.
 */
package app.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class DownloadServiceConnection implements ServiceConnection {

	private DownloadService service;
	
	/**
	 * Only valid while connected: service is null before onServiceConnected and after
	 * onServiceDisconnected.
	 */
	public final synchronized boolean isDownloading(String url) {
		return service.getActiveUrls().contains(url);
	}

	@Override
	public final synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((DownloadBinder) binder).service;
	}

	@Override
	public final synchronized void onServiceDisconnected(ComponentName name) {
		service = null;
	}

}
