/*
 * Started service that runs one DownloadTask per distinct book URL and stops itself once every
 * task has reported back. onStartCommand reads the intent extras, skips URLs already in
 * activeUrls, and otherwise counts and launches a task. onDownloadFinished undoes both steps,
 * broadcasts so screens can refresh, and calls stopSelf at zero. Bound clients read activeUrls
 * through DownloadBinder to tell whether a book is in progress.
 */
package app.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alex.log.ALog;

import java.util.HashSet;

public class DownloadService extends Service implements DownloadCallback {

	/**
	 * Tasks started but not yet finished: onStartCommand raises it and onDownloadFinished lowers
	 * it.
	 */
	public static int activeCount = 0;
	/**
	 * Next notification id. Each DownloadTask takes the current value and increments it, so
	 * concurrent downloads get distinct notifications.
	 */
	public static int notificationId = 0;
	
	private final IBinder binder = new DownloadBinder(this);
	private HashSet activeUrls = new HashSet();

	public final HashSet getActiveUrls() {
		return activeUrls;
	}
	
	@Override
	public void onDownloadFinished(DownloadRequest task) {
		activeUrls.remove(task.url);
		activeCount -= 1;
		Intent intent = new Intent("qd.cb.action.downloadbook");
		sendBroadcast(intent);
		// With two books downloading, the first finish drops the count to 1 and the service stays;
		// the second drops it to 0 and stops it.
		if (activeCount <= 0) {
			ALog.e("stopSelf");
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		activeUrls.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A sticky restart after the process was killed brings no intent: nothing is downloading.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		DownloadRequest request = new DownloadRequest(this);
		request.url = intent.getStringExtra("book_url");
		request.serial = intent.getStringExtra("book_serial");
		request.name = intent.getStringExtra("book_name");

		// A second request for a URL already downloading is ignored, so one book never has two
		// tasks and is never counted twice.
		if (!activeUrls.contains(request.url)) {
			activeCount += 1;
			// The constructor starts the download itself, so no further call is needed.
			new DownloadTask(this.getBaseContext(), request, this);
			activeUrls.add(request.url);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
