/*
 * Started service that sends one book-update request per start command, using the BookRecord in
 * the "book" extra with its serial and last update time; BookUpdateListener stops the service for
 * that start id.
 */
package app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alex.log.ALog;

import app.book.response.BookHttpService;
import com.app.cache.BookRecord;

public class UpdateBookService  extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		ALog.e("onDestroy");
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			BookRecord book = (BookRecord) intent.getSerializableExtra("book");

			BookUpdateListener listener = new BookUpdateListener(this, book, startId);

			BookHttpService.getInstance().requestBookUpdate(listener, book.serial, book.lastUpdateTime);
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
