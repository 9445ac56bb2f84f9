/*
 * Drives one book download from start to finish. The constructor requests the zip into the books
 * directory and posts an ongoing progress notification, updateDownloadData redraws it, and
 * onResult moves the work through two worker threads. The zip result (request id 4096) starts
 * UnzipRunnable, and the chapter list result (id 23) starts SaveTasksRunnable. Each worker reports
 * back through handler, whose codes 0, 1 and -1 run on the thread that created this object and end
 * with listener.onDownloadFinished.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import com.alex.http.ADownloadListener;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.http.AResourceRequest;

import qd.cb.R;
import app.device.DeviceInfo;
import app.book.response.BookDetailListResult;

public final class DownloadTask implements ADownloadListener, AHttpListener {

	DownloadRequest request;
	Context context;
	DownloadCallback listener;
	/**
	 * Built before the constructor body runs, on the constructing thread, so its messages are
	 * handled on that thread's Looper.
	 */
	Handler handler = new DownloadHandler(this);
	private Notification notification;

	public DownloadTask(Context context, DownloadRequest request, DownloadCallback listener) {
		
		this.listener = listener;
		this.request = request;
		this.context = context;
		
		// The file name serial + ".zip" in the books directory is the path UnzipRunnable later
		// opens.
		AResourceRequest res = new AResourceRequest(zipRequestId, request.url, request.serial + ".zip", this, this);
		res.setResouceDir(DeviceInfo.getInstance().booksDir);
		res.setBeginDown("0");
		AHttpEngine.getInstance().request(res);
		
		String title = request.name;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.download_item_small);
		contentView.setTextViewText(R.id.download_small_item_textView1, title);
		contentView.setTextViewText(R.id.download_small_item_textView2, "");
		contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, 0, true);
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(), 0);
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		this.notification = notification;
		// Takes the shared counter's value, then increments it: the first task gets 0, the next
		// gets 1.
		notificationId = DownloadService.notificationId++;
		manager.notify(notificationId, this.notification);
	}

	/**
	 * Instance field initializers run before the constructor body, so this is already 4096 when
	 * the constructor uses it.
	 */
	private final int zipRequestId = 4096;
	/**
	 * This initializer also runs before the constructor body, so its 0 never overwrites the id the
	 * constructor assigns.
	 */
	int notificationId = 0;

	@Override
	public final void onError(long requestId, Bundle data) {
		// Any failed request, whether for the zip or the chapter list, ends the task through the
		// same failure path.
		handler.sendEmptyMessage(-1);
	}

	@Override
	public final void onResult(long requestId, Bundle data, AHandledResult resultData) {
		
		if (requestId == zipRequestId) {
			// Unzipping runs off this thread; UnzipRunnable posts code 0 or -1 back when it is
			// done.
			new Thread(new UnzipRunnable(this)).start();
		} else if (requestId == 23L) {
			BookDetailListResult books = (BookDetailListResult) resultData.mObj;
			// A failed or empty list leaves no chapters to store, so the download counts as
			// failed.
			if (books.isSuccess() && books.books.size() > 0) {
				new Thread(new SaveTasksRunnable(this, books)).start();
			} else {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	public final void updateDownloadData(long requestId, Bundle data, long progress, long size) {
		RemoteViews contentView = notification.contentView;
		// Example: a progress of 512 out of 2048 gives rate 0.25 and a bar at 25.
		float rate = (float) progress / (float) size;
		float percent = rate * 100;
		// A negative progress is shown as an empty label and an indeterminate bar.
		if (progress < 0) {
			contentView.setTextViewText(R.id.download_small_item_textView2, "");
			contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, 0, true);
		} else {
			// The label shows the raw progress count, not the percent.
			contentView.setTextViewText(R.id.download_small_item_textView2, progress + "");
			contentView.setProgressBar(R.id.download_small_item_progressBar1, 100, (int) percent, false);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
	}

}
