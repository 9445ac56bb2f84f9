/*
 * Helpers over the shared SQLite book database: two static methods delete every chapter row or
 * bookmark row that belongs to one book, each inside a transaction, and a third returns a cursor
 * over the books table. The caller supplies the filter and the sort order for that cursor. All
 * three get the database through the one DatabaseHelper instance.
 */
package com.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.cache.BookRecord;

public final class BookDao {
	
	private static BookDao instance;
	
	/**
	 * Creates the instance on the first call and reuses it after that; the methods are static, so
	 * the instance holds no state.
	 */
	public static BookDao getInstance() {
		if(instance == null)
			instance = new BookDao();
		return instance;
	}
	
	public static long deleteChapters(Context context,BookRecord record){
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// The book id is concatenated into the where clause, so count is the number of chapter
		// rows whose chapter_bookid equals record.id, or zero when none match.
		long count = db.delete("tb_chapters", "chapter_bookid" + " = " + record.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		return count;
	}
	
	public static long deleteBookmarks(Context context,BookRecord record){
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		long count = db.delete("tb_bookmark", "bookmark_bookid" + " = " + record.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		return count;
	}
	
	/**
	 * where and orderBy pass straight to SQLiteDatabase.query: a null where returns every row, and
	 * a null orderBy leaves the order to SQLite. The caller owns the returned cursor.
	 */
	public static Cursor queryBooks(Context context,String where,String orderBy){
		// This order fixes the cursor's column indexes and matches the tb_books layout that
		// DatabaseHelper.onCreate creates.
		String[] columns = {"_id"
	            ,"book_serial"
	            ,"book_name"
	            ,"book_author"
	            ,"book_brief"
	            ,"book_authorbrief"
	            ,"book_path"
	            ,"book_cover"
	            ,"book_words"
	            ,"book_category"
	            ,"book_chapter_size"
	            ,"book_chapter_cur_size"
	            ,"book_state"
	            ,"book_order_state"
	            ,"book_lasttime"
	            ,"book_format"
	            ,"book_encode"
	            ,"book_local_state"
	            ,"book_lastupdatetime"
	            ,"book_last_reader_chapter_id"
	            ,"book_last_reader_mark_pos"
	            ,"book_attached_str1"
	            ,"book_attached_str2"
	            ,"book_attached_int"};
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
	    return db.query("tb_books", columns, where, null, null, null, orderBy);
	}
}
