/*
 * Runs one storage step on its own thread for a controller reply, then posts a Message to the
 * controller's handler so that the next step runs on the handler's thread. It reads and changes
 * the controller's book, chapter and chapterIndex directly. It saves through BookShelf and writes
 * chapter files through ChapterFileWriter before posting, so the handler sees the stored result.
 * Each worker runs its one taskType once; an unknown type does nothing and posts nothing.
 */
package app.netbook.sync;

import android.os.Message;

import java.util.List;
import java.util.Vector;

import app.device.DeviceInfo;
import app.book.response.BookDetailListResult;
import app.book.response.ChapterContentResult;
import app.util.BookMapper;
import app.util.ChapterFileWriter;
import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.Chapter;

/**
 * Thread that does storage and file work for one reply. Its type constants are the onResult
 * request codes, and it posts the same value as msg.what to the controller's handler, save for a
 * chapter past a REQUEST_DOWN_BOOKINFO reply's chapters (REQUEST_BOOK_CHAPTERS).
 */
final class ChapterWorker extends Thread {
    final BookDownloadController owner;
    private int taskType;
    private Object payload;
    public static final int REQUEST_BOOK_CHAPTERS = 33;
    public static final int OPEN_LOCAL_CHAPTER = 0;
    public static final int REQUEST_ARTICLE_CONTENT = 16;
    public static final int REQUEST_DOWN_BOOKINFO = 23;

    public ChapterWorker(BookDownloadController bookDownloadController, int workerType, Object workerPayload) {
        owner = bookDownloadController;
        taskType = workerType;
        payload = workerPayload;
    }// End Constructor

    @Override
    public final void run() {
        // Thread.run with no Runnable target does nothing; the work is the switch below.
        super.run();
        switch (taskType) {
            case REQUEST_DOWN_BOOKINFO:
            {
                BookDetailListResult bookResult = (BookDetailListResult) payload;
                // Only the first book in the reply is used; books must not be empty, which
                // onResult checks before starting this worker.
                BookDetail bookInfo = bookResult.books.get(0);
                BookMapper.fillBook(owner.book, bookInfo);
                BookShelf.getInstance().updateBook(owner.activity, owner.book);
                List<BookInfo> items = bookInfo.chapters;// 章节
                for (int i = 0; i < items.size(); i++) {
                    BookInfo item = items.get(i);
                    Chapter newChapter = new Chapter();
                    // Indexes count from 0 for this reply and each new chapter is appended; the
                    // whole list is then inserted and reloaded from storage.
                    newChapter.index = i;
                    BookMapper.fillChapter(newChapter, item, owner.book);
                    owner.book.chapters.add(newChapter);
                }
                BookShelf.insertChapters(owner.activity, owner.book.chapters);
                BookShelf.loadChapters(owner.activity, owner.book);
                // 找出下载章节的位置: the reply's startid, unless the reader was started at a chapter
                for (int i = 0; i < owner.book.chapters.size(); i++) {
                    // The startId search runs only when the reader's intent has no CHAPTER_ID
                    // extra. Example: with no extra and startId equal to the serial at position 7,
                    // chapterIndex becomes 7; otherwise it keeps the value the start method set.
                    // readActivity must be set.
                    if (owner.readActivity.getIntent().getIntExtra("CHAPTER_ID", -1) == -1
                            && owner.book.chapters.get(i).serial.equals(bookInfo.startId)) {
                        owner.chapterIndex = i;
                        break;
                    }
                }
                // A chapter past this reply's chapters is left to REQUEST_BOOK_CHAPTERS below, which
                // fetches the next chapters first.
                boolean inReply = owner.chapterIndex < owner.book.chapters.size();
                // Example: 100 chapters and chapterIndex 120 give false, so the posted code is
                // REQUEST_BOOK_CHAPTERS and the handler asks for more of the list.
                if (inReply)
                    owner.chapter = owner.book.chapters.get(owner.chapterIndex);


                // Once any chapter exists, localState 0 becomes 1 and 100 becomes 101; other
                // values stay.
                if (owner.book.chapters.size() > 0) {
                    // 更新状态
                    if (owner.book.localState == 0) {
                        owner.book.localState = 1;
                    } else if (owner.book.localState == 100) {
                        owner.book.localState = 101;
                    }
                }
                // ControllerHandler compares this count with chapterIndex.
                owner.book.chapterCurSize = owner.book.chapters.size();
                BookShelf.getInstance().updateBook(owner.activity, owner.book);
                Message msg1 = new Message();
                msg1.what = inReply ? REQUEST_DOWN_BOOKINFO : REQUEST_BOOK_CHAPTERS;
                msg1.obj = bookResult;
                owner.handler.sendMessage(msg1);
                break;
            }
            case REQUEST_BOOK_CHAPTERS:
                BookDetailListResult bookResult = (BookDetailListResult) payload;
                BookDetail bookInfo = bookResult.books.get(0);
                List<BookInfo> items = bookInfo.chapters; // chapter;
                Vector<Chapter> updateChapters = new Vector<Chapter>();
                // The page starts at chapter (no - 1) * 100: the chapters of it already held are skipped.
                int held = owner.book.chapterCurSize % 100;
                // Example: chapterCurSize 250 gives held 50, so reply item 50 gets index 250 and
                // item 51 gets 251. With 200 loaded, held is 0 and every item is appended from
                // 200; a reply with no more than held items adds nothing.
                for (int i = held; i < items.size(); i++) {
                    BookInfo item = items.get(i);
                    Chapter newChapter = new Chapter();
                    newChapter.index = owner.book.chapterCurSize + i - held;
                    BookMapper.fillChapter(newChapter, item, owner.book);
                    updateChapters.add(newChapter);
                }
                BookShelf.insertChapters(owner.activity, updateChapters);
                BookShelf.loadChapters(owner.activity, owner.book);
                owner.book.chapterCurSize = owner.book.chapters.size();
                Message msg2 = new Message();
                msg2.what = REQUEST_BOOK_CHAPTERS;
                msg2.obj = bookResult;
                owner.handler.sendMessage(msg2);
                break;
            case REQUEST_ARTICLE_CONTENT:
                ChapterContentResult chapterResult = (ChapterContentResult) payload;
                String content = chapterResult.content;
                String booksDir = DeviceInfo.getInstance().booksDir;
                // Uses owner.chapter as set by downloadCurrentChapter or the REQUEST_DOWN_BOOKINFO
                // step, not a chapter taken from the reply.
                Chapter chapter = owner.chapter;
                chapter.bookId = "" + owner.book.id;
                chapter.contentType = chapterResult.isRead;
                // State 200 marks the chapter as stored, so downloadCurrentChapter opens it
                // locally next time.
                chapter.state = 200;
                chapter.length = content.length();
                // The stored path is the books folder followed by the same name that is passed to
                // writeFile.
                chapter.path = booksDir + owner.book.serial + "_" + chapter.serial + ".sbn";
                owner.book.readPosition.chapterId = chapter.index;
                owner.book.readPosition.chapter = chapter;
                // A freshly fetched chapter opens at position 0, unlike the local path, which uses
                // startOffset.
                owner.book.readPosition.markPos = 0;
                // Also marks the list entry, so a chapter's index must equal its position in
                // book.chapters.
                owner.book.chapters.get(chapter.index).state = 200;
                BookShelf.updateChapter(owner.activity, chapter);
                ChapterFileWriter.writeFile(content, owner.book.serial + "_" + chapter.serial + ".sbn");
                // The reload and the file write finish before the message goes out, so the
                // reader's onAction(11) sees the new file.
                BookManager.getInstance().reload();
                Message msg = new Message();
                msg.what = taskType;
                owner.handler.sendMessage(msg);
                break;
            // Reloads BookManager before the reader reopens.
            case OPEN_LOCAL_CHAPTER:
                // reset comes before reload here, while the content path only reloads.
                BookManager.getInstance().reset();
                BookManager.getInstance().reload();
                Message message = new Message();
                message.what = OPEN_LOCAL_CHAPTER;
                owner.handler.sendMessage(message);
                break;
            default:
                break;
        }
    }
}// End ChapterWorker
