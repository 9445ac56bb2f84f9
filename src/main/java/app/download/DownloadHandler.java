/*
 * Runs the later steps of a book download on the thread that created its DownloadTask, driven by
 * message codes sent from worker threads.
 */
package app.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import qd.cb.R;
import app.book.response.BookHttpService;
import app.view.ToastHelper;

final class DownloadHandler extends Handler {

	final DownloadTask owner;
	
	DownloadHandler(DownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		// Code 0 is sent after unzipping. It fetches the book's chapter list with owner as the
		// listener, so the answer reaches DownloadTask.onResult.
		case 0:
			BookHttpService.getInstance().requestBookDetailList(owner, owner.request.serial, 0, 1000000);
			break;
			
		// Code 1 is sent once the chapters are saved. It drops the progress notification, tells
		// the service this URL is done and shows success.
		case 1:
			((NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(owner.notificationId);
			owner.listener.onDownloadFinished(owner.request);
			ToastHelper.getInstance().showToast(owner.context, R.string.download_success);
			break;
			
		// Code -1, from any failed step, ends the download the same way, so the service still
		// frees the URL and lowers its count.
		case -1:
			((NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(owner.notificationId);
			owner.listener.onDownloadFinished(owner.request);
			ToastHelper.getInstance().showToast(owner.context, R.string.download_error);
			break;
		}
	}
}
