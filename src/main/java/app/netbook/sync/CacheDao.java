/*
 * Reads and writes a local SQLite cache of recommended menus, ad books filed by parent level and
 * type, and a per-level day stamp, all through the shared CacheDbHelper instance. Writers wrap
 * their inserts or deletes in a transaction, so a failure part way rolls back every row of that
 * call. updateCacheTime writes the "MM_dd" stamp that isUpdatedToday later compares as a string
 * with the current day. The save methods only insert, so old rows are removed only by
 * clearRecommendMenus or deleteAdBooks.
 */
package app.netbook.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alex.log.ALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class CacheDao {

	// Last update day ("MM_dd") per parent level
	private static Hashtable updateTimes = new Hashtable();

	/**
	 * Returns the number of rows in cb_recommend_menu, or 0 if the query throws; the database is
	 * closed afterwards either way.
	 */
	public static int countRecommendMenus(Context context) {
		SQLiteDatabase db = CacheDbHelper.getInstance(
				context).getReadableDatabase();
		int count = 0;
		try {
			Cursor cursor = db.query("cb_recommend_menu",
					null, null, null, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return count;
	}

	/**
	 * Counts ad books stored for one parent level; the int is joined straight into the where
	 * clause, e.g. 2 gives "book_p_level=2".
	 */
	public static int countAdBooks(Context context, int parentLevel) {
		Cursor cursor = CacheDbHelper
				.getInstance(context)
				.getReadableDatabase()
				.query("cb_ad_book", new String[] { "book_id" },
						new StringBuffer().append("book_p_level").append("=")
								.append(parentLevel).toString(), null, null,
						null, null, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Inserts one cb_ad_book row per element, tagging each with parentLevel and type, and leaves
	 * existing rows for that level in place. Every element must be a BookItem or the cast throws;
	 * the exception is caught before setTransactionSuccessful, so endTransaction then rolls back
	 * all rows of this call.
	 */
	public static void saveAdBooks(Context context, Vector adBooks,
			int parentLevel, String type) {
		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.beginTransaction();

			for (int i = 0; i < adBooks.size(); i++) {
				BookItem localBookInfo = (BookItem) adBooks.get(i);
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("book_id", localBookInfo.bookId);
				localContentValues.put("book_rpid", localBookInfo.rpId);
				localContentValues.put("book_name", localBookInfo.name);
				localContentValues.put("book_author", localBookInfo.author);
				localContentValues.put("book_info", localBookInfo.info);
				localContentValues.put("book_url", localBookInfo.url);
				localContentValues.put("book_p_level", Integer.valueOf(parentLevel));
				localContentValues.put("type", type);
				db.insert("cb_ad_book", null, localContentValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	// True when the given parent level was already updated today
	public static boolean isUpdatedToday(int parentLevel, Context context) {
		// Only month and day are kept, so 5 March gives "03_05", the same form updateCacheTime
		// writes.
		long date = System.currentTimeMillis();
		Date localDate = new Date(date);
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"MM_dd");
		String today = localSimpleDateFormat.format(localDate);
		String level = String.valueOf(parentLevel);
		SQLiteDatabase db = CacheDbHelper.getInstance(
				context).getReadableDatabase();
		String table = "cb_update_time";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = level;
		// The level goes in as a bound argument, and only the first matching row is read;
		// updateCacheTime inserts a row only when none exists for that level.
		Cursor cursor = db.query(table, null,
				"book_p_level=?", selectionArgs, null, null, null);
		boolean flag;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String time = cursor.getString(cursor
					.getColumnIndex("book_time"));
			// A null stamp or any other day counts as not updated.
			flag = time != null && time.equals(today);
		} else {
			flag = false;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Stores each BookMeta's title, author and cover URL in menuId, menuName and menuUrl;
	 * loadRecommendMenus reads them back into the same three properties. Returns true only when no
	 * insert threw; on false the transaction is rolled back and no row from this call remains.
	 */
	public static boolean saveRecommendMenus(Context context,
			Vector vectorMeta) {
		boolean isSaved;
		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getWritableDatabase();
		try {
			db.beginTransaction();
			for (Iterator iterator = vectorMeta.iterator(); iterator.hasNext();) {
				BookMeta localSortInfo = (BookMeta) iterator.next();
				ContentValues contentValues = new ContentValues();
				contentValues.put("menuId", localSortInfo.getTitle());
				contentValues.put("menuName", localSortInfo.getAuthor());
				contentValues.put("menuUrl", localSortInfo.getCoverUrl());
				String str = "cb_recommend_menu";
				db.insert(str, null, contentValues);

			}
			db.setTransactionSuccessful();
			isSaved = true;
		} catch (Exception e) {
			isSaved = false;
			e.printStackTrace();

		} finally {
			db.endTransaction();
			db.close();
		}

		return isSaved;
	}

	/**
	 * Rebuilds a BookMeta for each row in query order. An exception mid-loop is logged and the
	 * rows read so far are still returned; an empty table gives an empty vector, never null.
	 */
	public static Vector loadRecommendMenus(Context context) {
		Vector vector = new Vector();
		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getReadableDatabase();
		try {
			String table = "cb_recommend_menu";
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// The loop ends here once moveToNext has passed the last row.
					if (cursor.isAfterLast())
						break;
					BookMeta sortInfo = new BookMeta();
					sortInfo.setTitle( cursor.getString(cursor.getColumnIndex("menuId")));
					
					sortInfo.setAuthor(cursor.getString(cursor.getColumnIndex("menuName")));
					
					sortInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex("menuUrl")));
					vector.add(sortInfo);
					cursor.moveToNext();
				} while (true);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return vector;
	}

	/**
	 * Removes every cb_ad_book row of parent level i in one transaction, e.g. i = 2 gives
	 * "book_p_level=2".
	 */
	public static void deleteAdBooks(Context context, int i) {
		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();
		db.delete(
				"cb_ad_book",
				new StringBuffer().append("book_p_level").append("=").append(i)
						.toString(), null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Stores today's "MM_dd" stamp for parentLevel, updating the row when one exists and inserting
	 * one otherwise, so each level keeps a single row. The in-memory updateTimes map gets the same
	 * stamp in both branches.
	 */
	public static void updateCacheTime(Context context, int parentLevel) {

		long date = System.currentTimeMillis();
		Date date1 = new Date(date);
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MM_dd");
		String time = simpledateformat.format(date1);
		String parentLevel_string = String.valueOf(parentLevel);
		SQLiteDatabase queryDb = CacheDbHelper.getInstance(
				context).getWritableDatabase();
		String table = "cb_update_time";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = parentLevel_string;
		Cursor cursor = queryDb.query(table, null,
				"book_p_level=?", selectionArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		queryDb.close();
		if (count > 0) {
			SQLiteDatabase updateDb = CacheDbHelper.getInstance(
					context).getWritableDatabase();
			updateDb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("book_time", time);

			String where = new StringBuffer().append("book_p_level")
					.append("=").append(parentLevel).toString();
			// The level is joined into the where clause as text, e.g. 4 gives "book_p_level=4".
			updateDb.update("cb_update_time", values, where, null);
			updateDb.setTransactionSuccessful();
			updateDb.endTransaction();
			updateTimes.put(String.valueOf(parentLevel), time);
		} else {

			SQLiteDatabase curSQLiteDatabase = CacheDbHelper.getInstance(
					context).getWritableDatabase();

			try {
				curSQLiteDatabase.beginTransaction();
				ContentValues curContentValues = new ContentValues();
				curContentValues.put("book_p_level", Integer.valueOf(parentLevel));
				curContentValues.put("book_time", time);
				curSQLiteDatabase.insert("cb_update_time", null, curContentValues);
				curSQLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				curSQLiteDatabase.endTransaction();
				curSQLiteDatabase.close();
			}
			updateTimes.put(String.valueOf(parentLevel), time);

		}

	}

	/**
	 * Deletes all recommended menus in one transaction; returns false and keeps the old rows if
	 * the delete throws.
	 */
	public static boolean clearRecommendMenus(Context context) {
		boolean cleared;

		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getWritableDatabase();

		try {
			db.beginTransaction();
			db.delete("cb_recommend_menu", null, null);
			db.setTransactionSuccessful();
			cleared = true;
		} catch (Exception e) {
			cleared = false;
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return cleared;
	}

	// Cached ad books grouped by their type
	public static Map loadCacheBooks(Context context) {

		// Keys are type strings; each value is a Vector of BookItem in the order the rows came
		// back.
		Map map = new Hashtable();
		SQLiteDatabase db = CacheDbHelper.getInstance(context)
				.getReadableDatabase();

		String[] emp = null;
		Cursor cursor = db.query("cb_ad_book", null, null, emp, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			ALog.i("into--[getCacheBooks]cursor count is " + cursor.getCount());
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				BookItem bookItem = new BookItem();
				bookItem.bookId = cursor.getString(cursor.getColumnIndex("book_id"));
				bookItem.rpId = cursor.getString(cursor.getColumnIndex("book_rpid"));
				bookItem.name = cursor.getString(cursor.getColumnIndex("book_name"));
				bookItem.author = cursor.getString(cursor.getColumnIndex("book_author"));
				bookItem.info = cursor.getString(cursor.getColumnIndex("book_info"));
				bookItem.url = cursor.getString(cursor.getColumnIndex("book_url"));
				bookItem.type = cursor.getString(cursor.getColumnIndex("type"));

				// Rows with a null or empty type are dropped, which also keeps a null key out of
				// the Hashtable, where put would throw.
				if (bookItem.type != null && !bookItem.type.equals("")) {
					if (!(map.containsKey(bookItem.type))) {
						map.put(bookItem.type, new Vector());

					}

					Vector vector = (Vector) map.get(bookItem.type);
					vector.add(bookItem);

					map.put(bookItem.type, vector);

				}

				cursor.moveToNext();

			}

		}
		cursor.close();
		return map;
	}

}
