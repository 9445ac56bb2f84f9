/*
 * Keeps the book shelf in memory and in SQLite. loadBooks reads tb_books into BookRecord objects,
 * and insertBook, updateBook and deleteBook change a row and the two lists together. Static
 * helpers read and write one book's chapters and bookmarks in tb_chapters and tb_bookmark.
 * readMode decides which books also enter visibleBooks, and setReadMode rebuilds that list when
 * the mode changes. Each write opens its own transaction on DatabaseHelper's writable database and
 * marks it successful before ending it. Only loadBooks and insertBook are synchronized on the
 * instance.
 */
package com.app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.db.BookDao;
import com.app.db.DatabaseHelper;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps every book read from tb_books in allBooks and, in visibleBooks, the ones that pass the
 * readMode filter, in the same order. Book rows are written to the database and to these lists
 * together.
 */
public final class BookShelf {
	/**
	 * Created on first use by getInstance. The constructor is public, so other instances can exist
	 * beside this one.
	 */
	private static BookShelf instance;
	// 1: all books, 2: books without a serial, 3: books with a serial
	public int readMode;
	/**
	 * Always a subset of allBooks. setReadMode and addToLists refill it from the book's serial and
	 * readMode.
	 */
	public Vector visibleBooks;
	/**
	 * Every BookRecord that was loaded or inserted, in cursor order followed by insertion order.
	 * It is a raw Vector, so each element is cast back to BookRecord.
	 */
	public Vector allBooks;

	/**
	 * Starts in mode 1 with both lists empty. Nothing is read from the database until loadBooks
	 * runs.
	 */
	public BookShelf() {
		readMode = 1;
		visibleBooks = new Vector();
		allBooks = new Vector();
	}

	/**
	 * Linear scan of allBooks that returns the first match, or null if none matches. The argument
	 * must be non-null. An empty string matches books that have no serial.
	 */
	public final BookRecord findBookBySerial(String serial) {
		Iterator itor = allBooks.iterator();
		BookRecord book;
		// The search runs over allBooks, so a book hidden by readMode is still found. Example:
		// with serials 7_12 and 7_30 loaded, a search for 7_30 returns the second book.
		while (itor.hasNext()) {
			book = (BookRecord) itor.next();
			if (serial.equals(book.serial))
				return book;
		}
		book = null;
		return book;
	}

	/**
	 * Rebuilds visibleBooks from allBooks. Any mode other than 1, 2 or 3 leaves it empty. In modes
	 * 2 and 3 every book's serial must be non-null.
	 */
	public final void setReadMode(int mode) {
		readMode = mode;
		visibleBooks.clear();
		// In mode 1 allBooks is copied in order, so both lists hold the same books.
		if (readMode == 1) {
			Iterator itor = allBooks.iterator();
			do {
				if (!itor.hasNext())
					break;
				BookRecord book = (BookRecord) itor.next();
				visibleBooks.add(book);
			} while (true);
		} else {
			// Example: if allBooks holds a local book with an empty serial and then a net book,
			// mode 2 keeps only the first and mode 3 only the second, each in allBooks order.
			if (readMode == 2) {
				Iterator itor = allBooks.iterator();
				BookRecord book;
				do {
					if (!itor.hasNext())
						break;
					book = (BookRecord) itor.next();
					if (book.serial.equals(""))
						visibleBooks.add(book);
				} while (true);
			} else if (readMode == 3) {
				Iterator itor = allBooks.iterator();
				do {
					if (!itor.hasNext())
						break;
					BookRecord book = (BookRecord) itor.next();
					if (!book.serial.equals(""))
						visibleBooks.add(book);
				} while (true);
			}
		}
	}

	/**
	 * Both lists are cleared before reading, so the cursor order becomes the list order. readMode
	 * is applied as each row is added.
	 */
	public final synchronized void loadBooks(Context context, String order, String condition) {
		// Because both lists are cleared before the query, an empty table or a query that throws
		// leaves the shelf empty rather than holding the previous books.
		visibleBooks.clear();
		allBooks.clear();
		// The two strings are passed to queryBooks in the order received, and BookDao decides
		// which is the filter and which the sort.
		Cursor c = BookDao.getInstance().queryBooks(context, order, condition);
		while (c.moveToNext()) {
			// Each row becomes a new object, so records held from an earlier load are no longer in
			// the lists and no longer receive changes made through them.
			BookRecord book = new BookRecord();

			book.id = c.getInt(c.getColumnIndex("_id"));
			// book_serial must not be NULL in the table, since addToLists calls equals on the
			// value read here.
			book.serial = c.getString(c.getColumnIndex("book_serial"));
			book.name = c.getString(c.getColumnIndex("book_name"));
			book.author = c.getString(c.getColumnIndex("book_author"));
			book.brief = c.getString((c.getColumnIndex("book_brief")));
			book.source = c
					.getString((c.getColumnIndex("book_authorbrief")));
			book.path = c.getString(c.getColumnIndex("book_path"));
			book.cover = c.getString(c.getColumnIndex("book_cover"));
			book.words = c.getInt((c.getColumnIndex("book_words")));
			book.category = c.getString((c.getColumnIndex("book_category")));
			book.chapterSize = c
					.getInt((c.getColumnIndex("book_chapter_size")));
			book.chapterCurSize = c.getInt(c
					.getColumnIndex("book_chapter_cur_size"));
			book.state = c.getString((c.getColumnIndex("book_state")));
			
			book.orderState = c.getInt(c.getColumnIndex("book_order_state"));

			book.lastTime = c.getLong(c.getColumnIndex("book_lasttime"));

			book.format = c.getInt((c.getColumnIndex("book_format")));
			book.encode = c.getString((c.getColumnIndex("book_encode")));
			book.lastUpdateTime = c.getLong(c.getColumnIndex("book_lastupdatetime"));
			book.localState = c.getInt(c.getColumnIndex("book_local_state"));
			book.readPosition.chapterId = c.getInt(c.getColumnIndex("book_last_reader_chapter_id"));
			book.readPosition.markPos = c.getInt(c.getColumnIndex("book_last_reader_mark_pos"));
			book.pendingUpdateTime = c.getString(c
					.getColumnIndex("book_attached_str1"));
			book.statusTime = c.getString(c
					.getColumnIndex("book_attached_str2"));
			book.syncFlag = c.getInt((c.getColumnIndex("book_attached_int")));
			// Goes through addToLists, so the readMode filter is applied as rows arrive and no
			// second pass through setReadMode is needed.
			addToLists(book);
		}

		// Only reached after the loop ends normally. An exception while reading a row leaves the
		// cursor open.
		c.close();
	}

	/**
	 * Must match the filter in setReadMode. An empty serial is visible in modes 1 and 2; any other
	 * serial is visible in modes 1 and 3.
	 */
	private void addToLists(BookRecord book) {
		// allBooks receives every book. Only visibleBooks depends on the mode, and a mode other
		// than 1 to 3 adds nothing to it.
		allBooks.add(book);

		if (book.serial.equals("")) {
			if (readMode == 1
					|| readMode == 2)
				visibleBooks.add(book);
		} else {
			if (readMode == 1
					|| readMode == 3)
				visibleBooks.add(book);
		}
	}

	/**
	 * Writes every stored column except _id, which SQLite assigns. chapters, bookmarks and
	 * statusCode are not written here.
	 */
	public final synchronized long insertBook(Context context, BookRecord book) {
		// The returned instance is not used. The database comes from DatabaseHelper on the next
		// line.
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("book_serial", book.serial);
		cv.put("book_name", book.name);
		cv.put("book_author", book.author);
		cv.put("book_brief", book.brief);
		cv.put("book_authorbrief", book.source);
		cv.put("book_path", book.path);
		cv.put("book_cover", book.cover);
		cv.put("book_words", book.words);
		cv.put("book_lasttime", book.lastTime);
		cv.put("book_category", book.category);
		cv.put("book_chapter_size", book.chapterSize);
		cv.put("book_chapter_cur_size", book.chapterCurSize);
		cv.put("book_state", book.state);
		cv.put("book_order_state", book.orderState);
		cv.put("book_format", book.format);
		cv.put("book_encode", book.encode);
		cv.put("book_local_state", book.localState);
		cv.put("book_lastupdatetime", book.lastUpdateTime);
		cv.put("book_last_reader_chapter_id", book.readPosition.chapterId);
		cv.put("book_last_reader_mark_pos", book.readPosition.markPos);
		cv.put("book_attached_str1", book.pendingUpdateTime);
		cv.put("book_attached_str2", book.statusTime);
		cv.put("book_attached_int", book.syncFlag);
		// Returns the new row id, or -1 if the insert fails.
		long id = db.insert("tb_books", null, cv);
		// Marking the transaction successful before endTransaction is what makes it commit.
		db.setTransactionSuccessful();
		db.endTransaction();

		// The row id is narrowed to int. A failed insert (-1) leaves the book out of the lists.
		book.id = (int) id;
		// Example: an insert returning row 15 sets id 15 and adds the book to allBooks and,
		// depending on readMode, to visibleBooks. A failed insert sets id to -1, so a later
		// saveBook sends the book to insert again.
		if (id != -1)
			addToLists(book);
		return id;
	}

	public final long updateBook(Context context, BookRecord book) {
		// Replaces only the first entry with the same id. The book's serial is not checked against
		// readMode here, so a book keeps its old place in visibleBooks.
		for (int i = 0; i < allBooks.size(); i++) {
			BookRecord rb = (BookRecord) allBooks.get(i);
			if (book.id == rb.id) {
				allBooks.set(i, book);
				break;
			}
		}

		for (int i = 0; i < visibleBooks.size(); i++) {
			BookRecord rb = (BookRecord) visibleBooks.get(i);
			if (book.id == rb.id) {
				visibleBooks.set(i, book);
				break;
			}
		}

		// Every column is written again, so a field the caller left unset overwrites the stored
		// value. The row is chosen by _id, which is joined into the where text as an int.
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("book_serial", book.serial);
		cv.put("book_name", book.name);
		cv.put("book_author", book.author);
		cv.put("book_brief", book.brief);
		cv.put("book_authorbrief", book.source);
		cv.put("book_path", book.path);
		cv.put("book_cover", book.cover);
		cv.put("book_words", book.words);
		cv.put("book_lasttime", book.lastTime);
		cv.put("book_category", book.category);
		cv.put("book_chapter_size", book.chapterSize);
		cv.put("book_chapter_cur_size", book.chapterCurSize);
		cv.put("book_state", book.state);
		cv.put("book_order_state", book.orderState);
		cv.put("book_format", book.format);
		cv.put("book_local_state", book.localState);
		cv.put("book_lastupdatetime", book.lastUpdateTime);
		cv.put("book_encode", book.encode);
		cv.put("book_last_reader_chapter_id", book.readPosition.chapterId);
		cv.put("book_last_reader_mark_pos", book.readPosition.markPos);
		cv.put("book_attached_str1", book.pendingUpdateTime);
		cv.put("book_attached_str2", book.statusTime);
		cv.put("book_attached_int", book.syncFlag);
		// Returns the number of rows changed, which is 0 if no row has this id.
		long effect = db.update("tb_books", cv, "_id" + " = "
				+ book.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		// A result of 0 means no row had this id, even though a list entry with that id may
		// already have been replaced above.
		return effect;
	}

	/**
	 * BookRecord does not override equals, so removal works only when the caller passes the same
	 * object the shelf holds, such as one taken from allBooks, not a copy read again.
	 */
	public final long deleteBook(Context context, BookRecord book) {
		// removeElement goes by equals and drops only the first equal entry in each list.
		allBooks.removeElement(book);
		visibleBooks.removeElement(book);

		// Bookmarks and chapters of the book are removed before its own row.
		BookDao.getInstance().deleteBookmarks(context, book);
		BookDao.getInstance().deleteChapters(context, book);
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		long effect = db.delete("tb_books", "_id" + " = "
				+ book.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		// Counts only tb_books rows removed. The chapter and bookmark counts from BookDao are not
		// included.
		return effect;
	}
	
	/** Inserts a book that has no row yet (id 0), else updates its row. */
	public final long saveBook(Context context, BookRecord book) {
		// Example: a new record with id 0 is inserted and receives its row id, so the next
		// saveBook with the same record updates that row.
		if (book.id <= 0)
			return insertBook(context, book);
		return updateBook(context, book);
	}

	/** When the online reader closes: a temporary book (not 0, 1, 100, 101) is deleted, else saved. */
	public final void closeBook(Context context, BookRecord book) {
		// Example: localState -1 or 3 deletes the book together with its chapters and bookmarks,
		// while 101 keeps the book and saves its reading position.
		if (book.localState != 1 && book.localState != 0
				&& book.localState != 100 && book.localState != 101)
			deleteBook(context, book);
		else
			updateBook(context, book);
	}

	/**
	 * Reads this book's tb_chapters rows into book.chapters and closes the cursor after the loop.
	 * Formats 3 and 4 return before any query.
	 */
	public static void loadChapters(Context context, BookRecord book) {
		// Cleared first, so formats 3 and 4 end with no chapters rather than stale ones.
		book.chapters.clear();
		
		if(book.format == 3 || book.format == 4)
			return;

		BookDao.getInstance();
		String[] columns = { "_id", "chapter_bookid", "chapter_index",
				"chapter_name", "chapter_serial", "chapter_begin_pos",
				"chapter_length", "chapter_path", "chapter_state",
				"chapter_secret_key", "chapter_local_state",
				"chapter_attached_str1", "chapter_attached_str2",
				"chapter_attached_int" };
		// The row id is joined into the selection as a number. With id 0, before insertion, no
		// rows match and the list stays empty.
		String selection = "chapter_bookid" + "=" + book.id;
		// Sorted by chapter_index, so chapters.get(i) is the chapter of index i.
		Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase()
				.query("tb_chapters", columns, selection, null, null, null, "chapter_index");
		while (c.moveToNext()) {
			Chapter chapter = new Chapter();

			chapter.id = c.getInt(c.getColumnIndex("_id"));
			// bookId is read as text here, while bookmarks read their book id as an int.
			chapter.bookId = c.getString(c.getColumnIndex("chapter_bookid"));
			chapter.name = c.getString(c.getColumnIndex("chapter_name"));
			chapter.serial = c.getString(c.getColumnIndex("chapter_serial"));
			chapter.index = c.getInt(c.getColumnIndex("chapter_index"));
			chapter.path = c.getString(c.getColumnIndex("chapter_path"));
			chapter.beginPos = c.getInt(c.getColumnIndex("chapter_begin_pos"));
			chapter.length = c.getInt(c.getColumnIndex("chapter_length"));
			// chapter_state holds the value that BookManager compares with 200 before paging into
			// a net chapter.
			chapter.state = c.getInt(c.getColumnIndex("chapter_state"));
			chapter.secretKey = c.getString(c
					.getColumnIndex("chapter_secret_key"));
			chapter.localState = c.getInt(c
					.getColumnIndex("chapter_local_state"));
			chapter.contentType = c.getString(c
					.getColumnIndex("chapter_attached_str1"));
			chapter.attachedStr2 = c.getString(c
					.getColumnIndex("chapter_attached_str2"));
			chapter.attachedInt = c.getInt((c.getColumnIndex("chapter_attached_int")));
			
			book.chapters.add(chapter);
		}
		c.close();
	}

	/**
	 * Inserts new rows only. A chapter's id field is not written, and the ids SQLite assigns are
	 * not copied back, so call loadChapters before updateChapter needs them.
	 */
	public static void insertChapters(Context context, Vector chapters) {
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		// One transaction for all rows, so they commit together. An empty vector commits nothing.
		db.beginTransaction();
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = (Chapter) chapters.get(i);
			ContentValues cv = new ContentValues();
			// chapter_bookid links each row to its book, and loadChapters selects rows by it.
			cv.put("chapter_bookid", chapter.bookId);
			cv.put("chapter_index", chapter.index);
			cv.put("chapter_name", chapter.name);
			cv.put("chapter_serial", chapter.serial);
			cv.put("chapter_begin_pos", chapter.beginPos);
			cv.put("chapter_length", chapter.length);
			cv.put("chapter_path", chapter.path);
			cv.put("chapter_state", chapter.state);
			cv.put("chapter_secret_key", chapter.secretKey);
			cv.put("chapter_local_state", chapter.localState);
			cv.put("chapter_attached_str1", chapter.contentType);
			cv.put("chapter_attached_str2", chapter.attachedStr2);
			cv.put("chapter_attached_int", chapter.attachedInt);
			// A failed insert returns -1 without throwing and does not stop the loop.
			db.insert("tb_chapters", null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Writes one chapter's full row in its own transaction. For many chapters, updateChapters
	 * shares a single transaction.
	 */
	public static long updateChapter(Context context, Chapter chapter) {
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("chapter_bookid", chapter.bookId);
		cv.put("chapter_index", chapter.index);
		cv.put("chapter_name", chapter.name);
		cv.put("chapter_serial", chapter.serial);
		cv.put("chapter_begin_pos", chapter.beginPos);
		cv.put("chapter_length", chapter.length);
		cv.put("chapter_path", chapter.path);
		cv.put("chapter_state", chapter.state);
		cv.put("chapter_secret_key", chapter.secretKey);
		cv.put("chapter_local_state", chapter.localState);
		cv.put("chapter_attached_str1", chapter.contentType);
		cv.put("chapter_attached_str2", chapter.attachedStr2);
		cv.put("chapter_attached_int", chapter.attachedInt);

		// Matched by _id only. Returns the number of rows changed.
		long effect = db.update("tb_chapters", cv, "_id" + " = "
				+ chapter.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		return effect;
	}

	/**
	 * Example: updating 3 chapters where the second has no row changes 2 rows, and those 2 still
	 * commit.
	 */
	public static void updateChapters(Context context, Vector chapters) {
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		// Each chapter is updated by its own id. A chapter with no matching row changes nothing.
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = (Chapter) chapters.get(i);
			ContentValues cv = new ContentValues();
			cv.put("chapter_bookid", chapter.bookId);
			cv.put("chapter_index", chapter.index);
			cv.put("chapter_name", chapter.name);
			cv.put("chapter_serial", chapter.serial);
			cv.put("chapter_begin_pos", chapter.beginPos);
			cv.put("chapter_length", chapter.length);
			cv.put("chapter_path", chapter.path);
			cv.put("chapter_state", chapter.state);
			cv.put("chapter_secret_key", chapter.secretKey);
			cv.put("chapter_local_state", chapter.localState);
			cv.put("chapter_attached_str1", chapter.contentType);
			cv.put("chapter_attached_str2", chapter.attachedStr2);
			cv.put("chapter_attached_int", chapter.attachedInt);

			db.update("tb_chapters", cv, "_id" + " = "
					+ chapter.id, null);

		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Deletes only the chapters. The book row, its bookmarks and the shelf lists are untouched, so
	 * a book can be emptied and then refilled with insertChapters.
	 */
	public static long deleteBookChapters(Context context, BookRecord book) {
		// The in-memory list is cleared even if the database delete removes nothing.
		book.chapters.clear();
		long effect = BookDao.getInstance().deleteChapters(context, book);
		return effect;
	}

	public static void loadBookmarks(Context context, BookRecord book) {
		// Cleared first so a reload replaces the previous bookmarks, in the order they were added.
		book.bookmarks.clear();
		BookDao.getInstance();
		String[] columns = { "_id", "bookmark_bookid", "bookmark_chapterid",
				"bookmark_name", "bookmark_intro", "bookmark_time",
				"bookmark_markpos" };
		// The book's row id is joined into the selection as a number, so an unsaved book with id 0
		// gets no bookmarks.
		String selection = "bookmark_bookid" + "=" + book.id;
		Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase()
				.query("tb_bookmark", columns, selection, null, null, null, "_id");
		while (c.moveToNext()) {
			Bookmark bookmark = new Bookmark();

			bookmark.id = c.getInt(c.getColumnIndex("_id"));
			bookmark.bookId = c.getInt(c.getColumnIndex("bookmark_bookid"));
			bookmark.chapterId = c.getInt(c
					.getColumnIndex("bookmark_chapterid"));
			bookmark.name = c.getString(c.getColumnIndex("bookmark_name"));
			bookmark.time = c.getLong(c.getColumnIndex("bookmark_time"));
			bookmark.markPos = c.getInt(c.getColumnIndex("bookmark_markpos"));
			bookmark.intro = c.getString((c.getColumnIndex("bookmark_intro")));

			book.bookmarks.add(bookmark);
		}
		c.close();
	}
	
	/**
	 * Deletes one bookmark row by id. book.bookmarks keeps the entry until loadBookmarks runs
	 * again.
	 */
	public static long deleteBookmark(Context context, Bookmark bookmark) {
		BookDao.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		// Returns the number of rows deleted, which is 0 if the id is not found.
		long effect = db.delete("tb_bookmark", "_id" + " = "
				+ bookmark.id, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		return effect;
	}

	/**
	 * All callers share this instance's lists, so the adapters, receivers and BookManager see the
	 * same books.
	 */
	public static BookShelf getInstance() {
		if (instance == null)
			instance = new BookShelf();

		return instance;
	}
}
