/*
 * Receiver tied to one BookShelfActivity. Each broadcast shows the download-finished toast,
 * reloads the shared BookShelf from the database and has that activity's adapter redraw.
 */
package app.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qd.cb.R;
import app.view.ToastHelper;
import com.app.cache.BookShelf;

/**
 * 专门接收广播
 */

public class DownloadBookBroadcast extends BroadcastReceiver{
final BookShelfActivity shelf;

	public DownloadBookBroadcast(BookShelfActivity shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ToastHelper.getInstance().showToast(shelf,R.string.download_finsh);//下载完毕
		// Reloads books with state other than -1, newest first, then redraws. A receiver
		// registered without a handler runs on the main thread, so this load does too.
		BookShelf.getInstance().loadBooks(this.shelf, "book_local_state != -1", "book_lasttime desc");//重设书籍
		// Runs after loadBooks, so the adapter redraws from the refreshed shelf lists. The
		// activity's mAdapter must already exist when the broadcast arrives.
		this.shelf.mAdapter.notifyDataSetChanged();
	}

}
