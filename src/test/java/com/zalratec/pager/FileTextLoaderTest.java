/*
 * Writes text files in a chosen charset, with an optional byte order mark, and opens them through
 * BookManager as a book without stored chapters. It checks the detected charset, the chapter list
 * and page-by-page paging. setUp must fix the page layout and text size before scan, which calls
 * openBook and then reset. The paging test walks forward past the first 100 000-char block and
 * back again, comparing lines and offsets page by page.
 */
package com.zalratec.pager;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;
import com.app.cache.PageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local .txt rules: charset detection, the chapter split and paging, as BookManager opens and pages a book. */
@RunWith(RobolectricTestRunner.class)
public class FileTextLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // A 300 by 400 text area at size 20 fixes how much text a page holds, so page boundaries
        // stay the same within a test.
        PageLayout layout = new PageLayout();
        layout.paint = new Paint();
        layout.height = 400;
        layout.textWidth = 300;
        BookManager.getInstance().setPageLayout(layout);
        BookManager.getInstance().setTextSize(20);
    }

    /** Opens the file as LocalBookLoadThread does for a book without stored chapters. */
    private BookRecord scan(String text, String charset, byte[] head, int savedOffset) throws Exception {
        // The name joins the charset and header length, so each scan in a test writes its own
        // file.
        File f = new File(tmp.getRoot(), charset + head.length + ".txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(head);
            out.write(text.getBytes(charset));
        }
        BookRecord book = new BookRecord();
        book.path = f.getPath();
        book.readPosition.markPos = savedOffset;
        BookManager.getInstance().openBook(book);
        BookManager.getInstance().reset();
        return book;
    }

    @Test
    public void charsetFromByteOrderMarkUtf8SequenceOrGbk() throws Exception {
        String text = "第一章 开端\n山路很长。\n";
        // Each byte order mark picks its UTF-16 order. With no mark and no UTF-8 sequence, the
        // result is GBK.
        assertEquals("UTF-16LE", scan(text, "UTF-16LE", new byte[] { (byte) 0xFF, (byte) 0xFE }, 0).encode);
        assertEquals("UTF-16BE", scan(text, "UTF-16BE", new byte[] { (byte) 0xFE, (byte) 0xFF }, 0).encode);
        assertEquals("GBK", scan(text, "GBK", new byte[0], 0).encode);

        // The first multi-byte sequence comes after more ASCII than the stream's buffer holds.
        StringBuilder ascii = new StringBuilder();
        while (ascii.length() < 20000)
            ascii.append("plain ascii line\n");
        BookRecord utf8 = scan(ascii + text, "UTF-8", new byte[0], 0);
        assertEquals("UTF-8", utf8.encode);
        // Every char is counted, the first 30 read for chapter 0's title too.
        assertEquals(ascii.length() + text.length(), utf8.totalLength);
        // The last chapter ends exactly at totalLength, so no trailing text is left out of the
        // chapters.
        assertEquals(utf8.totalLength, utf8.chapters.get(1).beginPos + utf8.chapters.get(1).length);
    }

    @Test
    public void chaptersStartAtShortHeadingsWithDiAndZhangFromTheFileStart() throws Exception {
        String lead = "山间小记\n";
        String one = "第一章 开端\r\n山路很长，第三天他们才走到小镇。\r\n";
        // This line holds the heading words but is too long to be a heading, so it stays in
        // chapter 2's body.
        String notHeading = "这一行也写着第几章的字样，可是它有四十多个字，所以只是正文里的一段，不是章节的标题。\r\n";
        String two = "第二章 远行\r\n" + notHeading;
        String text = lead + one + two;
        // A saved reading offset in chapter 2 does not move where the scan starts.
        BookRecord book = scan(text, "GBK", new byte[0], text.indexOf("第二章"));

        List<String> names = new ArrayList<String>();
        for (Chapter c : book.chapters)
            names.add(c.name);
        // Text before the first heading becomes chapter 0, named by its first 30 chars. Lengths
        // include the CRLF pairs, so offsets count chars of the decoded text.
        assertEquals(List.of(text.substring(0, 30), "第一章 开端", "第二章 远行"), names);
        assertEquals(0, book.chapters.get(0).beginPos);
        assertEquals(lead.length(), book.chapters.get(0).length);
        assertEquals(lead.length(), book.chapters.get(1).beginPos);
        assertEquals(one.length(), book.chapters.get(1).length);
        assertEquals(lead.length() + one.length(), book.chapters.get(2).beginPos);
        assertEquals(two.length(), book.chapters.get(2).length);
        assertEquals(2, book.chapters.get(2).index);
    }

    @Test
    public void pagesPastABlockEndTurnBackAndLayOutAgainAsTheyWere() throws Exception {
        StringBuilder text = new StringBuilder();
        // Every fifth line is blank and the others repeat a phrase i % 9 times, so lines wrap at
        // varying points. The text just passes 101 000 chars.
        for (int i = 0; text.length() < 101000; i++)
            text.append(i % 5 == 0 ? "\r\n" : "编号" + i + "，" + "风很大，".repeat(i % 9) + "\r\n");
        // Reopened at a paragraph just before the end of the first 100 000-char block, so that
        // its page runs on into the second block.
        BookRecord book = scan(text.toString(), "GBK", new byte[0], text.lastIndexOf("\n", 99990) + 1);
        BookManager manager = BookManager.getInstance();
        manager.startLoad();
        manager.endLoad();
        List<List<String>> pages = new ArrayList<List<String>>();
        List<Integer> starts = new ArrayList<Integer>();
        // Pages forward until the offset passes 100 500, well into the second block, storing each
        // page's lines and start offset.
        do {
            manager.nextPage();
            pages.add(new ArrayList<String>(manager.getPageLines()));
            starts.add(book.readPosition.markPos);
            // A font change or a return to the reader lays the shown page out again.
            manager.reloadPage();
            assertEquals(pages.get(pages.size() - 1), manager.getPageLines());
        } while (book.readPosition.markPos < 100500);
        // Walking back from the second-to-last page must give each earlier page's lines and start
        // offset exactly as recorded going forward.
        for (int i = pages.size() - 2; i >= 0; i--) {
            manager.prevPage();
            assertEquals(pages.get(i), manager.getPageLines());
            assertEquals(starts.get(i), (Integer) book.readPosition.markPos);
        }
        // Each block load closed the file again.
        int open = 0;
        // /proc/self/fd lists this process's open descriptors as links, and none may resolve to
        // the book file.
        for (File fd : new File("/proc/self/fd").listFiles())
            open += fd.getCanonicalPath().equals(new File(book.path).getCanonicalPath()) ? 1 : 0;
        assertEquals(0, open);
    }
}
