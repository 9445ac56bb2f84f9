/*
 * Started service that fetches an APK named in its intent and opens the system installer on it.
 * onStartCommand takes the file name between the URL's last slash and its query. It installs at
 * once if that file is already in the books directory; otherwise it requests the download (id
 * 8192) under a progress notification with id 1. updateDownloadData redraws that notification, and
 * onResult or onError cancels it, then installs or shows an error before stopping the service.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.alex.http.ADownloadListener;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.http.AResourceRequest;
import com.alex.log.ALog;

import java.io.File;

import qd.cb.R;
import app.device.DeviceInfo;
import app.view.ToastHelper;

public class UpdateClient extends Service implements ADownloadListener, AHttpListener {

	/**
	 * Kept so that progress updates change the same notification object and re-post it.
	 */
	private Notification notification;

	public static final String EXTRA_UPDATE_URL = "updateURL";
	/**
	 * Set in onStartCommand and read by installApk, which needs it to build the path.
	 */
	public String fileName;
	
	private void installApk() {
		String path = DeviceInfo.getInstance().booksDir + fileName;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// A file Uri with the package-archive MIME type is what opens the installer for that file.
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		// Required when starting an activity from a service, which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		ALog.e("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onError(long requestId, Bundle data) {
		((NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE)).cancel(1);
		ToastHelper.getInstance().showToast(getBaseContext(), R.string.download_on_error);
		stopSelf();
	}

	@Override
	public void onResult(long requestId, Bundle data, AHandledResult resultData) {
		((NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE)).cancel(1);
		installApk();
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A sticky restart after the process was killed brings no intent, so no URL to fetch.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		String url = intent.getStringExtra(EXTRA_UPDATE_URL);
		// Example: "a/b/app.apk?x=1" has its last slash at 3 and its '?' at 11, giving fileName
		// "app.apk".
		int separator = url.lastIndexOf("/");
		int index = url.lastIndexOf("?");
		// Without a '?' after the last slash no name can be cut, and nothing is fetched.
		if (separator != -1 && index > separator) {
			fileName = url.substring(separator + 1, index);
			File file = new File(DeviceInfo.getInstance().booksDir + fileName);
			// A file kept from an earlier run is installed without downloading it again.
			if (file.exists()) {
				installApk();
				stopSelf();
			} else {
				fileName = url.substring(separator + 1, index);
				AResourceRequest request = new AResourceRequest(8192, url, fileName, this, this);
				request.setResouceDir(DeviceInfo.getInstance().booksDir);
				request.setBeginDown("0");
				AHttpEngine.getInstance().request(request);
				NotificationManager manager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
				RemoteViews contentView = new RemoteViews(getBaseContext().getPackageName(), R.layout.download_item_small);
				contentView.setTextViewText(R.id.download_small_item_textView1, fileName);
				contentView.setTextViewText(R.id.download_small_item_textView2, "");
				contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, 0, true);
				PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(), 0);
				Notification notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentView = contentView;
				notification.contentIntent = contentIntent;
				this.notification = notification;
				manager.notify(1, notification);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void updateDownloadData(long requestId, Bundle data, long progress, long size) {
		RemoteViews contentView = notification.contentView;
		// Example: a progress of 3 out of 4 gives rate 0.75 and a bar at 75.
		float rate = (float) progress / (float) size;
		float percent = rate * 100;
		// A negative progress is shown as an empty label and an indeterminate bar.
		if (progress < 0) {
			contentView.setTextViewText(R.id.download_small_item_textView2, "");
			contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, 0, true);
		} else {
			contentView.setTextViewText(R.id.download_small_item_textView2, progress + "");
			contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, (int) percent, false);
		}
		
		((NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}

}
