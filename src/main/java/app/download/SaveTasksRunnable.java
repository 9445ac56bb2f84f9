/*
 * Stores a downloaded book's chapter list on the shelf, off the main thread, once the zip has been
 * unpacked. It inserts or refreshes the book record and builds one Chapter per entry of the first
 * book in the reply. It then saves them, updates the book's counts and time, and posts code 1 to
 * the task's handler.
 */
package app.download;

import java.util.Vector;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.netbook.sync.BookInfo;
import app.book.response.BookDetailListResult;
import app.util.BookMapper;
import app.util.IntConstants;

final class SaveTasksRunnable implements Runnable {

	final DownloadTask owner;
	private final BookDetailListResult reply;
	
	SaveTasksRunnable(DownloadTask owner, BookDetailListResult reply) {
		this.owner = owner;
		this.reply = reply;
	}

	@Override
	public final void run() {
		
		// Serial is the key. An existing record keeps its data and is only marked and cleared of
		// its chapters.
		BookRecord book = BookShelf.getInstance().findBookBySerial(owner.request.serial);
		if (book == null) {
			book = new BookRecord();
			// reply.books has at least one entry, because DownloadTask starts this runnable only
			// when its size is above zero.
			BookMapper.fillBook(book, reply.books.get(0));
			book.localState = 1;
			BookShelf.getInstance().insertBook(owner.context, book);
		} else {
			book.localState = 1;
			BookShelf.getInstance().updateBook(owner.context, book);
			BookShelf.getInstance().saveBook(owner.context, book);
			// the zip holds the whole book: its chapters replace the stored ones
			BookShelf.deleteBookChapters(owner.context, book);
		}
		
		Vector<BookInfo> bookInfos = reply.books.get(0).chapters;
		
		for (int i = 0; i < bookInfos.size(); i++) {
			BookInfo bookInfo = bookInfos.get(i);
			Chapter chapter = new Chapter();
			// Position in the server's list becomes the chapter's index, so the first chapter gets
			// 0.
			chapter.index = i;
			BookMapper.fillChapter(chapter, bookInfo, book);
			chapter.path = DeviceInfo.getInstance().booksDir + book.serial + "_" + chapter.serial + ".sbn";
			chapter.localState = IntConstants.TWO;
			chapter.secretKey = SettingsStore.getInstance().getKey();
			chapter.state = 200;
			book.chapters.add(chapter);
		}
		
		BookShelf.getInstance().insertChapters(owner.context, book.chapters);
		// Every chapter is already local, so the total and the downloaded count are the same.
		book.chapterSize = book.chapters.size();
		book.chapterCurSize = book.chapters.size();
		book.lastUpdateTime = System.currentTimeMillis();
		BookShelf.getInstance().updateBook(owner.context, book);
		// Posted last, after every write, so success is shown only once the shelf is complete.
		owner.handler.sendEmptyMessage(1);
	}
}
