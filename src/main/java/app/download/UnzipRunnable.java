/*
 * Unpacks a downloaded book zip on a worker thread and tells the task's handler whether to go on
 * (code 0) or fail (code -1).
 */
package app.download;

import com.alex.log.ALog;

import app.device.DeviceInfo;
import app.util.ZipUtils;

final class UnzipRunnable implements Runnable {

	final DownloadTask owner;
	
	UnzipRunnable(DownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Same directory and serial + ".zip" name that the download was saved under.
		String zipPath = DeviceInfo.getInstance().booksDir + owner.request.serial + ".zip";
		ALog.i(zipPath);
		try {
			// Entries "<chapterId>.sbn" land as "<serial>_<chapterId>.sbn", the name online reading writes.
			ZipUtils.unzip(zipPath, DeviceInfo.getInstance().booksDir + owner.request.serial + "_");
		} catch (Exception e) {
			e.printStackTrace();
			owner.handler.sendEmptyMessage(-1);
			// Returning here ensures a failed unzip never also sends code 0.
			return;
		}
		owner.handler.sendEmptyMessage(0);
	}
}
