package app.reader.activity;

import java.util.Vector;

import com.app.cache.BookManager;
import com.app.cache.BookManager2;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;
import app.util.BookMapper;
import app.util.KeyUtils;

/**
 * Resolves the book record and reading position from the launching intent, then opens the book and
 * posts message 1 to the activity's handler.
 */
final class NetBookLoadTask implements Runnable {
	final NetReadBookActivity activity;

	NetBookLoadTask(final NetReadBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// For a local book the "BOOK" extra is already a BookRecord, so reading resumes at its
		// saved position.
		if (activity.isLocal) {
			activity.bookRecord = (BookRecord) activity.getIntent().getSerializableExtra("BOOK");
			activity.chapterIndex = activity.bookRecord.readPosition.chapterId;
			activity.pageOffset = activity.bookRecord.readPosition.markPos;
			BookManager2.getInstance().loadChapters(activity, activity.bookRecord);
			BookManager2.getInstance().loadBookmarks(activity, activity.bookRecord);
		} else {
			activity.book = (BookDetail) activity.getIntent().getSerializableExtra("BOOK");
			final String id = KeyUtils.buildKey(activity.book);
			// For an online book the record is looked up by the key built from the BookDetail, and
			// a match resumes that record.
			final BookRecord bookRecord = BookManager2.getInstance().findBookBySerial(id);
			if (bookRecord != null) {
				activity.bookRecord = bookRecord;
				// A "CHAPTER_ID" extra other than -1 overrides the saved position and starts at
				// the top of that chapter.
				final int chapterId = activity.getIntent().getIntExtra("CHAPTER_ID", -1);
				if (chapterId != -1) {
					activity.chapterIndex = chapterId;
					activity.pageOffset = 0;
				} else {
					activity.chapterIndex = activity.bookRecord.readPosition.chapterId;
					activity.pageOffset = activity.bookRecord.readPosition.markPos;
				}
				BookManager2.getInstance().loadChapters(activity, activity.bookRecord);
				BookManager2.getInstance().loadBookmarks(activity, activity.bookRecord);
			} else {
				final BookRecord record = new BookRecord();
				activity.bookRecord = record;
				// Only a downloadFlag of exactly "1" gives "from_net_down"; any other value, null
				// included, gives "from_net".
				if ("1".equals(activity.book.isDown)) {
					record.source = "from_net_down";
				} else {
					record.source = "from_net";
				}

				BookMapper.fillBook(record, activity.book);
				BookManager2.getInstance().insertBook(activity, record);
				if (activity.tryReadCatalogue) {
					final int chapterId = activity.getIntent().getIntExtra("CHAPTER_ID", -1);
					if (chapterId != -1) {
						activity.chapterIndex = chapterId;
						activity.pageOffset = 0;
					} else {
						activity.chapterIndex = activity.bookRecord.readPosition.chapterId;
						activity.pageOffset = activity.bookRecord.readPosition.markPos;
					}
					// Chapter indexes follow the catalogue order, so index i is the i-th entry of
					// book.chapters.
					record.localState = 3;
					final Vector<BookInfo> chapters = activity.book.chapters;
					for (int i = 0; i < chapters.size(); i++) {
						final BookInfo catalog = chapters.get(i);
						final Chapter chapter = new Chapter();
						chapter.index = i;
						BookMapper.fillRequest(chapter, catalog, record);
						record.chapters.add(chapter);
					}
					record.chapterCurSize = record.chapters.size();
					BookManager2.getInstance().saveBook(activity, record);
					BookManager2.getInstance().insertChapters(activity, record.chapters);
					BookManager2.getInstance().loadChapters(activity, record);
				} else {
					// Without a catalogue, chapterIndex and pageOffset are left unchanged.
					record.localState = -1;
				}
			}
		}
		// Every branch has set bookRecord by now, and openBook needs it.
		activity.pageController.attach(activity);
		BookManager.getInstance().openBook(activity.bookRecord);
		activity.pageController.setBook(BookManager.getInstance().getCurrentBook());
		activity.handler.sendEmptyMessage(1);
	}

}
