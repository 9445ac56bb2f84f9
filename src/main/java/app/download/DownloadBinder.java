/*
 * Binder that carries the DownloadService itself, so in-process clients reach it without IPC.
 */
package app.download;

import android.os.Binder;

public final class DownloadBinder extends Binder {

	final DownloadService service;
	
	public DownloadBinder(DownloadService service) {
		this.service = service;
	}
}
