/*
 * Carries out the confirmed clear-all: it empties the shelf's in-memory lists, deletes every row
 * of three tables, and redraws the grid.
 */
package app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.app.cache.BookShelf;
import com.app.db.BookDao;
import com.app.db.DatabaseHelper;
import qd.cb.view.adapter.BookGridAdapter;

final class ClearAllDataListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final Context context;
	private final BookGridAdapter adapter;

	ClearAllDataListener(BookDialogManager bookDialogManager, Context context,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		this.context = context;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// empty the in-memory lists, then the bookmark, chapter and book tables
		BookShelf bookCache = BookShelf.getInstance();
		bookCache.allBooks.removeAllElements();
		bookCache.visibleBooks.removeAllElements();
		BookDao.getInstance();
		SQLiteDatabase bookmarkDb = DatabaseHelper.getInstance(context).getWritableDatabase();
		// Each delete commits in its own transaction. Marking it successful before
		// `endTransaction` is what keeps the delete, and a failure on a later table leaves earlier
		// tables already emptied.
		bookmarkDb.beginTransaction();
		bookmarkDb.delete("tb_bookmark", null, null);
		bookmarkDb.setTransactionSuccessful();
		bookmarkDb.endTransaction();
		BookDao.getInstance();
		SQLiteDatabase chapterDb = DatabaseHelper.getInstance(context).getWritableDatabase();
		chapterDb.beginTransaction();
		chapterDb.delete("tb_chapters", null, null);
		chapterDb.setTransactionSuccessful();
		chapterDb.endTransaction();
		BookDao.getInstance();
		SQLiteDatabase bookDb = DatabaseHelper.getInstance(context).getWritableDatabase();
		bookDb.beginTransaction();
		bookDb.delete("tb_books", null, null);
		bookDb.setTransactionSuccessful();
		bookDb.endTransaction();
		// Runs after the lists are emptied, so the grid redraws with no books.
		adapter.notifyDataSetChanged();
	}
}
