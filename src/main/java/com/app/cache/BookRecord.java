/*
 * Mutable record shared by BookShelf, which maps its stored fields to tb_books columns, and
 * BookManager, which reads format, chapters and readPosition while paging. Fields with defaults
 * (serial, state, readPosition and both vectors) are never null on a new record, and BookShelf's
 * filters call equals on serial.
 */
package com.app.cache;

import java.io.Serializable;
import java.util.Vector;

/**
 * One row of tb_books (see BookShelf.insertBook/updateBook/loadBooks) with the book's chapters
 * and bookmarks. Travels in Intents.
 */
public final class BookRecord implements Serializable {
	// _id
	public int id;
	// "rpId_bookId" for net books; "" for local books
	public String serial = "";
	public String name;
	public String author;
	public String brief;
	// local file
	public String path;
	public String cover;
	public int words;
	public String category;
	// chapters of the whole book
	public int chapterSize;
	// chapters held locally
	public int chapterCurSize;
	// serialisation text, e.g. "完结"
	public String state = "";
	// 0/1/2 charge or subscription mode
	public int orderState;
	// added / last read
	public long lastTime;
	// charset of a local text file
	public String encode;
	// 1 net, 2 local txt, 3 epub, 4 umd
	public int format;
	// "from_net" / "from_net_down" (kept in book_authorbrief)
	public String source;
	// -1 temporary, 3 temporary with catalogue, 0 on shelf, 1 normal, +100 purchase pending
	public int localState;
	// server update stamp
	public long lastUpdateTime;
	/**
	 * Only chapterId and markPos are stored, in the book_last_reader columns.
	 * BookManager.startLoad resets an out-of-range chapterId to 0 and fills chapter from the list.
	 */
	public ReadPosition readPosition = new ReadPosition();
	// server time of an update not yet synced (kept in book_attached_str1)
	public String pendingUpdateTime;
	// millis text of the 100/101 states (kept in book_attached_str2)
	public String statusTime;
	// 1 = the server reported an update (kept in book_attached_int)
	public int syncFlag;
	/**
	 * No tb_books column holds statusCode, and BookShelf's load and save methods do not copy it.
	 */
	public int statusCode;
	// not stored: text length of the whole book
	public int totalLength;
	/**
	 * Not stored in tb_books. BookShelf.loadChapters and loadBookmarks fill them from their own
	 * tables, keyed by this record's id.
	 */
	public Vector<Chapter> chapters = new Vector<Chapter>();
	public Vector<Bookmark> bookmarks = new Vector<Bookmark>();
}
