/*
 * Checks that books, chapters and bookmarks written through BookShelf are read back the same after
 * AppProcess.restart, so each value must have passed through the database. find reloads the shelf
 * with one filter and order, then looks a book up by serial. loadChapters and loadBookmarks fill
 * the record they are given. Ids come from insertBook, and chapter and bookmark rows point to
 * them.
 */
package com.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.app.db.DatabaseHelper;

import java.io.File;

import qd.cb.testing.AppProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf database through BookShelf, as the shelf, the readers and the downloads use it. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    /**
     * Shelf filter and order used by every reload: rows with local state -1 are left out, and the
     * most recently read come first.
     */
    private static final String SHELF = "book_local_state != -1";
    private static final String ORDER = "book_lasttime desc";

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        AppProcess.restart();
    }

    private BookRecord book(String serial, String name, long time) {
        BookRecord b = new BookRecord();
        b.serial = serial;
        b.name = name;
        b.lastTime = time;
        return b;
    }

    private BookRecord find(String serial) {
        BookShelf.getInstance().loadBooks(ctx, SHELF, ORDER);
        return BookShelf.getInstance().findBookBySerial(serial);
    }

    /** The row PageWidget.saveBookmark writes. */
    private Bookmark addBookmark(BookRecord b, int chapter, int pos) {
        // Writes the tb_bookmark row directly. The returned Bookmark carries only the row id,
        // which is all deleteBookmark is given here.
        Bookmark m = new Bookmark();
        ContentValues v = new ContentValues();
        v.put("bookmark_bookid", b.id);
        v.put("bookmark_chapterid", chapter);
        v.put("bookmark_markpos", pos);
        m.id = (int) DatabaseHelper.getInstance(ctx).getWritableDatabase().insert("tb_bookmark", null, v);
        return m;
    }

    @Test
    public void netBookWithChaptersAndLocalBookComeBackAfterRestart() throws Exception {
        BookRecord net = book("7_42", "Net", 2);
        net.source = "from_net";
        net.format = 1;
        BookShelf.getInstance().insertBook(ctx, net);
        // Chapters are added in index order 2, 1, 0. The reload expects them back as 0, 1, 2, so
        // loadChapters must order by index. Only chapter 2 gets local state 1.
        for (int i = 2; i >= 0; i--) {
            Chapter c = new Chapter();
            c.index = i;
            c.bookId = String.valueOf(net.id);
            c.serial = "c" + i;
            c.secretKey = "0123";
            c.localState = i == 2 ? 1 : 2;
            net.chapters.add(c);
        }
        net.chapterSize = 3;
        BookShelf.insertChapters(ctx, net.chapters);
        // These fields are set after the insert and written by saveBook, so the restart checks
        // that saveBook updates an existing row.
        net.localState = 101;
        net.syncFlag = 1;
        net.pendingUpdateTime = "1700";
        net.statusTime = "99";
        net.readPosition.chapterId = 1;
        net.readPosition.markPos = 40;
        BookShelf.getInstance().saveBook(ctx, net);
        // A local book has an empty serial and a path. find("") later relies on it being the only
        // book with that serial.
        BookRecord local = book("", "Local", 1);
        local.path = "/sd/a.txt";
        BookShelf.getInstance().saveBook(ctx, local);

        assertTrue(new File(BookDatabase.dbPath).isFile());
        AppProcess.restart();
        BookRecord n = find("7_42");
        assertEquals(2, BookShelf.getInstance().allBooks.size());
        assertEquals("Net", n.name);
        assertEquals("from_net", n.source);
        assertEquals(1, n.format);
        assertEquals(101, n.localState);
        assertEquals(1, n.syncFlag);
        assertEquals("1700", n.pendingUpdateTime);
        assertEquals("99", n.statusTime);
        assertEquals(1, n.readPosition.chapterId);
        assertEquals(40, n.readPosition.markPos);
        BookShelf.loadChapters(ctx, n);
        assertEquals(3, n.chapters.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, n.chapters.get(i).index);
            assertEquals("c" + i, n.chapters.get(i).serial);
            assertEquals("0123", n.chapters.get(i).secretKey);
        }
        assertEquals(1, n.chapters.get(2).localState);
        assertEquals("/sd/a.txt", find("").path);
    }

    @Test
    public void deletedBookLeavesNoRowsChaptersOrBookmarks() throws Exception {
        BookRecord b = book("5_6", "Gone", 1);
        BookShelf.getInstance().insertBook(ctx, b);
        Chapter c = new Chapter();
        c.bookId = String.valueOf(b.id);
        b.chapters.add(c);
        BookShelf.insertChapters(ctx, b.chapters);
        addBookmark(b, 0, 5);

        // deleteBook must also remove the chapter and bookmark rows: after the restart, loading
        // into the old record finds none.
        BookShelf.getInstance().deleteBook(ctx, b);
        AppProcess.restart();
        assertNull(find("5_6"));
        BookShelf.loadChapters(ctx, b);
        BookShelf.loadBookmarks(ctx, b);
        assertEquals(0, b.chapters.size());
        assertEquals(0, b.bookmarks.size());
    }

    @Test
    public void bookmarkAddedThenRemoved() throws Exception {
        BookRecord b = book("", "Marked", 1);
        BookShelf.getInstance().insertBook(ctx, b);
        addBookmark(b, 3, 120);
        Bookmark second = addBookmark(b, 1, 7);

        AppProcess.restart();
        BookRecord r = find("");
        BookShelf.loadBookmarks(ctx, r);
        assertEquals(2, r.bookmarks.size());
        assertEquals(3, r.bookmarks.get(0).chapterId);
        assertEquals(120, r.bookmarks.get(0).markPos);
        // deleteBookmark returns the number of rows removed, one here. The bookmark left is the
        // one added first, at chapter 3.
        assertEquals(1, BookShelf.deleteBookmark(ctx, second));
        AppProcess.restart();
        BookShelf.loadBookmarks(ctx, r);
        assertEquals(1, r.bookmarks.size());
        assertNotNull(r.bookmarks.get(0));
        assertEquals(3, r.bookmarks.get(0).chapterId);
    }
}
