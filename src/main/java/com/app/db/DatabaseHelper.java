/*
 * Opens the app's SQLite book database at BookDatabase.dbPath as schema version 2 and creates
 * three tables on first use: books, chapters tied to a book by chapter_bookid, and bookmarks tied
 * to a book and a chapter. One shared instance is handed out by getInstance. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the file stores a lower version number.
 */
package com.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.cache.BookDatabase;

public final class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Copied once when the class loads, so later changes to BookDatabase.dbPath do not reach the
	 * helper.
	 */
	private static String dbName = BookDatabase.dbPath;
	private static DatabaseHelper instance; 
	
	/**
	 * Only the context from the first call is kept; later calls ignore their argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if(instance == null)
			instance = new DatabaseHelper(context);
			
		return instance;
	}
	
	private DatabaseHelper(Context context){
		// A null factory uses the default cursor. SQLiteOpenHelper compares version 2 with the
		// number stored in the file and calls onUpgrade with 2 when the stored number is lower.
		super(context, dbName, null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One buffer is reused for all three statements, and setLength(0) empties it before each
		// one.
		StringBuffer sb = new StringBuffer();
		
		sb.setLength(0);
        sb.append("CREATE TABLE ");sb.append("tb_books");sb.append(" (");
        sb.append("_id");sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("book_serial");sb.append(" TEXT,");
        sb.append("book_name");sb.append(" TEXT,");
        sb.append("book_author");sb.append(" TEXT,");
        sb.append("book_brief");sb.append(" TEXT,");
        sb.append("book_authorbrief");sb.append(" TEXT,");
        sb.append("book_path");sb.append(" TEXT,");
        sb.append("book_cover");sb.append(" TEXT,");
        sb.append("book_words");sb.append(" INTEGER,");
        sb.append("book_category");sb.append(" TEXT,");
        sb.append("book_chapter_size");sb.append(" INTEGER,");
        sb.append("book_chapter_cur_size");sb.append(" INTEGER,");
        sb.append("book_state");sb.append(" TEXT,");
        // New databases get book_order_state here, so they need no upgrade step to have it.
        sb.append("book_order_state");sb.append(" INTEGER,");
        sb.append("book_lasttime");sb.append(" INTEGER,");
        sb.append("book_format");sb.append(" TEXT,");
        sb.append("book_encode");sb.append(" TEXT,");
        sb.append("book_local_state");sb.append(" INTEGER,");
        sb.append("book_lastupdatetime");sb.append(" INTEGER,");
        sb.append("book_last_reader_chapter_id");sb.append(" INTEGER,");
        sb.append("book_last_reader_mark_pos");sb.append(" INTEGER,");
        sb.append("book_attached_str1");sb.append(" TEXT,");
        sb.append("book_attached_str2");sb.append(" TEXT,");
        // The last column has no trailing comma, so the closing parenthesis makes valid SQL.
        sb.append("book_attached_int");sb.append(" INTEGER");
        sb.append(");");
        
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE ");sb.append("tb_chapters");sb.append(" (");
        sb.append("_id");sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Holds the owning book's _id; BookDao.deleteChapters removes rows by matching this
        // column.
        sb.append("chapter_bookid");sb.append(" INTEGER,");
        sb.append("chapter_name");sb.append(" TEXT,");
        sb.append("chapter_index");sb.append(" INTEGER,");
        sb.append("chapter_serial");sb.append(" TEXT,");
        sb.append("chapter_length");sb.append(" INTEGER,");
        sb.append("chapter_begin_pos");sb.append(" INTEGER,");
        sb.append("chapter_path");sb.append(" TEXT,");
        sb.append("chapter_state");sb.append(" INTEGER,");
        sb.append("chapter_secret_key");sb.append(" TEXT,");
        sb.append("chapter_local_state");sb.append(" INTEGER,");
        sb.append("chapter_attached_str1");sb.append(" TEXT,");
        sb.append("chapter_attached_str2");sb.append(" TEXT,");
        sb.append("chapter_attached_int");sb.append(" INTEGER");
        sb.append(");");
        
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE ");sb.append("tb_bookmark");sb.append(" (");
        sb.append("_id");sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Holds the owning book's _id; BookDao.deleteBookmarks matches on it.
        sb.append("bookmark_bookid");sb.append(" INTEGER,");
        sb.append("bookmark_chapterid");sb.append(" INTEGER,");
        sb.append("bookmark_name");sb.append(" TEXT,");
        sb.append("bookmark_intro");sb.append(" TEXT,");
        sb.append("bookmark_markpos");sb.append(" INTEGER,");
        sb.append("bookmark_time");sb.append(" INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Picks the step by target version: moving an existing file to 2 adds book_order_state
		// with DEFAULT 0, so rows from before the upgrade read 0. Any other target matches no case
		// and changes nothing.
		switch (newVersion) {
		case 2:
			db.execSQL(new StringBuffer().append("ALTER TABLE ")
					.append("tb_books").append(" ADD ").append("book_order_state")
					.append(" INTEGER").append(" DEFAULT").append(" 0").toString());
			break;
		}
	}
}
