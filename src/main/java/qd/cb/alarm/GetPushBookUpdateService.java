/*
 * onStartCommand reads unfinished books that have a serial from the local book table, ordered by
 * book_lasttime descending. It joins their serials and update times into two parallel comma lists
 * and sends them in a single request, with the service as the listener. For request id 22,
 * onResult keeps the returned records whose status is "1" and names up to three of them in a
 * notification that opens LoaderActivity.
 */
package qd.cb.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;
import com.app.db.BookDao;
import com.app.cache.BookRecord;

import java.util.Iterator;
import java.util.Vector;

import qd.cb.R;
import app.reader.activity.LoaderActivity;
import app.netbook.sync.UpdateRecord;
import app.book.response.BookChaptersResult;
import app.book.response.BookHttpService;

/**
 * Started by the daily alarm. Asks the server about unfinished local books and posts a single
 * notification if any were updated, then stops itself after the response or an error, or at once
 * when no book is asked about.
 */
public class GetPushBookUpdateService extends Service implements AHttpListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onError(long requestId, Bundle extra) {
		stopSelf();
	}

	@Override
	public void onResult(long requestId, Bundle extra, AHandledResult result) {
		// Only id 22 is handled. Any other id, a failed result, or no updated book falls through
		// to stopSelf without a notification.
		switch ((int) requestId) {
		case 22: {
			BookChaptersResult res = (BookChaptersResult) result.mObj;
			if (res.isSuccess()) {
				StringBuffer	sb	= new StringBuffer();
				Vector<UpdateRecord> vals = new Vector<UpdateRecord>();

				Vector<UpdateRecord> ss = res.books;
				// Filtering keeps the server's order, so the first three matching records are the
				// ones named.
				for (int i = 0; i < ss.size(); i++) {
					UpdateRecord b = ss.get(i);
					if (b.status.equals("1"))
						vals.add(b);
				}
				// At most three updated titles are named in the notification
				int size = vals.size() > 3 ? 3 : vals.size();
				if (size == 0) {
					break;
				}

				for (int i = 0; i < size; i++) {
					UpdateRecord cb = vals.get(i);
					// Example: four updated books A, B, C and D give A, B and C, each in title
					// brackets, followed by the fixed suffix; D is left out.
					sb.append("《" + cb.title + "》");
				}
				sb.append("...更新啦，赶紧去看看吧！");

				NotificationManager	manager	= (NotificationManager) getBaseContext().getSystemService(
													NOTIFICATION_SERVICE);
				Notification ntf = new Notification(R.drawable.ic_launcher, "您关注的小说有更新啦！", System.currentTimeMillis());
				ntf.flags = Notification.FLAG_AUTO_CANCEL; // 设置可以清除
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(getBaseContext(), LoaderActivity.class);
				PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The icon and ticker from the legacy constructor are carried into a builder,
				// which adds the title, text and tap intent. Notification id 1 means a later run
				// replaces this notification instead of adding another.
				ntf = Notification.Builder.recoverBuilder(getBaseContext(), ntf).setContentTitle("您关注的小说有更新啦！").setContentText(sb.toString()).setContentIntent(pending).build();
				manager.notify(1, ntf);
			}
		}
			break;
		default:
			break;
		}
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StringBuffer select = new StringBuffer();
		select.append("book_state").append(" != '完结'").append(" and ").append("book_serial").append(" !=''");
		BookDao			dao					= BookDao.getInstance();
		Cursor			cursor				= dao
													.queryBooks(this, select.toString(), "book_lasttime"
															+ " desc");
		Vector<BookRecord>	bs					= new Vector<BookRecord>();
		// Each row's serial, last update time and state are copied out, so the cursor can be
		// closed before the request is built.
		while (cursor.moveToNext()) {
			BookRecord book = new BookRecord();
			book.serial = (cursor.getString(cursor.getColumnIndex("book_serial")));
			book.lastUpdateTime = (cursor.getLong(cursor.getColumnIndex("book_lastupdatetime")));
			book.state = (cursor.getString(cursor.getColumnIndex("book_state")));
			bs.add(book);
		}
		cursor.close();
		// Comma-separated serials and update times of unfinished books
		String			serialnums	= "";
		String			booktimes	= "";
		Iterator<BookRecord>	iter_bs		= bs.iterator();
		while (iter_bs.hasNext()) {
			BookRecord b			= (BookRecord) iter_bs.next();
			String			serialnum	= b.serial;
			if ((!serialnum.equals("")) && (!"完结".equals(b.state))) {
				serialnums += "," + serialnum;
				booktimes += "," + b.lastUpdateTime;
			}
		}
		// Each list starts with a comma, so the first character is dropped. Example: serials A and
		// B build ",A,B", which becomes "A,B".
		if ((serialnums.length() > 0) && (booktimes.length() > 0)) {
			serialnums = serialnums.substring(1);
			booktimes = booktimes.substring(1);
		}

		ALog.e("bookserials:" + serialnums + "booktimes:" + booktimes);
		// If no book qualifies, nothing is requested and the service stops at once.
		if ((!serialnums.equals("")) && (!booktimes.equals(""))) {
			BookHttpService.getInstance().requestBookUpdateStatus(this, serialnums, booktimes);
		} else {
			stopSelf();
		}
		// The superclass return value is used, so after the process is killed the service may be
		// restarted with no intent; this path never reads the intent.
		return super.onStartCommand(intent, flags, startId);
	}
}
