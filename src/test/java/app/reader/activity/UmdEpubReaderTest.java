/*
 * Builds a UMD file byte by byte and an EPUB zip in a temporary folder, adds each to the shelf,
 * opens it in ReadBookActivity and drives the reader with simulated taps. Right taps turn forward,
 * left taps turn back and a centre tap opens the menu popup; after each step the chapter, mark
 * offset and page text are read from the BookManager singleton. Persistence is checked by
 * destroying the activity, resetting process state through AppProcess, reloading the shelf from
 * the database and reopening the stored record, which must show the same page.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runClockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.cache.BookDatabase;
import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.reader.ReaderSettings;
import qd.cb.R;
import qd.cb.testing.AppProcess;

/** .umd and .epub books opened from the shelf: page, next chapter, contents, position kept. */
@RunWith(RobolectricTestRunner.class)
public class UmdEpubReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own database file inside the temporary folder, so shelf rows from one
        // test never reach another.
        BookDatabase.dbPath = new File(tmp.getRoot(), "cbbooks.db").getPath();
        restartProcess();
    }

    private void restartProcess() {
        AppProcess.restart();
        // CBApp.onCreate loads them at a new start.
        ReaderSettings.getInstance().load(app);
    }

    /**
     * Twelve numbered sentences, each followed by sep, make a chapter long enough to span pages;
     * the number keeps every sentence distinct.
     */
    private static String body(String word, String sep) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i++)
            b.append(word + "的一段话，编号" + i + "，山路很长，风也很大，他们慢慢地走。" + sep);
        return b.toString();
    }

    // ---- a UMD file as UmdTextPager.openBook reads it: little-endian, '#' segments, '$' data

    private final ByteArrayOutputStream umd = new ByteArrayOutputStream();

    /**
     * Writes the low bytes bytes of v, least significant first; ByteArrayOutputStream.write keeps
     * only the low 8 bits of its argument, so le(0x0102, 2) writes 0x02 and then 0x01.
     */
    private void le(int v, int bytes) {
        for (int i = 0; i < bytes; i++)
            umd.write(v >> (8 * i));
    }

    /**
     * A short segment is '#', a two-byte id, a zero byte and a one-byte length that counts its own
     * 5 header bytes, so the payload must not exceed 250 bytes.
     */
    private void segment(int id, byte[] payload) {
        umd.write('#');
        le(id, 2);
        le(0, 1);
        le(5 + payload.length, 1);
        umd.writeBytes(payload);
    }

    /**
     * A segment followed by a '$' data block. Each part has 9 header bytes, and the block's
     * four-byte length counts its own 9 header bytes plus the data.
     */
    private void table(int id, byte[] data) {
        umd.write('#');
        le(id, 2);
        le(0, 2);
        le(0x1234, 4);
        umd.write('$');
        le(0x1234, 4);
        le(9 + data.length, 4);
        umd.writeBytes(data);
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * Each value becomes 4 little-endian bytes; for example, ints(6) gives 06 00 00 00.
     */
    private static byte[] ints(int... values) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int v : values)
            for (int i = 0; i < 4; i++)
                b.write(v >> (8 * i));
        return b.toByteArray();
    }

    private File writeUmd() throws Exception {
        // Each chapter opens with its title and a U+2029 paragraph separator, and the tests expect
        // that title as the first page line.
        return writeUmd("第一回\u2029" + body("春天", "\u2029"), "第二回\u2029" + body("秋天", "\u2029"));
    }

    private File writeUmd(String one, String two) throws Exception {
        byte[] text = utf16(one + two);
        // umd is a field filled in place, so a test may build only one UMD; JUnit creates a new
        // test instance, and so a new stream, for each test method.
        le(0xDE9A9B89, 4);
        segment(0x01, new byte[] { 1, 0, 0 });
        segment(0x02, utf16("山河"));
        segment(0x0B, ints(text.length));
        // The data lists the byte offset where each chapter starts in text: 0 for the first, and
        // the UTF-16 size of one for the second.
        table(0x83, ints(0, utf16(one).length));
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String t : new String[] { "第一回", "第二回" }) {
            // Each title is prefixed by its byte length in one byte; for example, a 3-character
            // title gets 6.
            titles.write(utf16(t).length);
            titles.writeBytes(utf16(t));
        }
        table(0x84, titles.toByteArray());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(text);
        }
        // Both chapters' text goes compressed into one '$' block whose length again counts its 9
        // header bytes.
        umd.write('$');
        le(1, 4);
        le(9 + z.size(), 4);
        umd.writeBytes(z.toByteArray());
        // The last segment's payload is the finished file's size: the bytes written so far plus
        // the 9 this segment adds (5 header bytes and a 4-byte value).
        segment(0x0C, ints(umd.size() + 9));
        File f = new File(tmp.getRoot(), "shanhe.umd");
        try (FileOutputStream out = new FileOutputStream(f)) {
            umd.writeTo(out);
        }
        return f;
    }

    // ---- an EPUB: container, OPF, NCX and two XHTML chapters

    private File writeEpub() throws Exception {
        File f = new File(tmp.getRoot(), "shanhe.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            // This entry is written first, since the EPUB format expects the mimetype entry at the
            // start of the archive.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The spine orders c1 before c2, which makes them chapters 0 and 1; the manifest maps
            // those ids to the XHTML files.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>山河</dc:title><dc:identifier id=\"id\">shanhe</dc:identifier></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The NCX labels are the titles that the contents list must show.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head/><docTitle><text>山河</text></docTitle><navMap>"
                    + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>第一篇 春</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>第二篇 秋</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            // The separator between sentences, together with the <p> and </p> that xhtml adds,
            // makes every sentence its own paragraph after the <h1> title.
            put(zip, "OEBPS/c1.xhtml", xhtml("第一篇 春", body("春天", "</p>\n<p>")));
            put(zip, "OEBPS/c2.xhtml", xhtml("第二篇 秋", body("秋天", "</p>\n<p>")));
        }
        return f;
    }

    private static String xhtml(String title, String paragraphs) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title><style>p { margin: 0 }</style></head><body><h1>" + title + "</h1><p>" + paragraphs + "</p></body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // ---- the reader, as the shelf opens a local book


    private ActivityController<ReadBookActivity> open(BookRecord book) {
        ActivityController<ReadBookActivity> c = Robolectric.buildActivity(ReadBookActivity.class,
                ReadBookActivity.createIntent(app, book)).setup();
        // The first page is drawn after setup returns, so the clock runs until the widget's
        // frontBitmap field, read by reflection, has been set.
        runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
        return c;
    }

    private static BookRecord book() {
        return BookManager.getInstance().getCurrentBook();
    }

    private static String page() {
        // The page's lines are joined without separators, so contains() checks can match text that
        // wraps across lines.
        return String.join("", BookManager.getInstance().getPageLines());
    }

    private static void touch(ReadBookActivity reader, float fx, float fy) {
        DisplayMetrics dm = reader.getResources().getDisplayMetrics();
        long t = SystemClock.uptimeMillis();
        // fx and fy are fractions of the screen, so (0.9, 0.25) on a 1080×1920 display taps at
        // (972, 480); down and up share one point and are 50 ms apart, making a plain tap.
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * fx, dm.heightPixels * fy, 0));
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dm.widthPixels * fx, dm.heightPixels * fy, 0));
        // Idling the main looper for 1.5 s lets a page turn or popup started by the tap finish
        // before the test reads the state.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    /** Imported as FilesActivity adds a file, opened, read into chapter 2, contents, reopened. */
    private ReadBookActivity readBothChapters(File file, String spring, String autumn, String[] titles) {
        BookRecord record = new BookRecord();
        record.name = "shanhe";
        record.path = file.getPath();
        // The record must be on the shelf so that, after the restart below, it can be loaded back
        // from the database.
        BookShelf.getInstance().insertBook(app, record);
        ActivityController<ReadBookActivity> c = open(record);
        ReadBookActivity reader = c.get();
        assertEquals(titles[0], BookManager.getInstance().getPageLines().get(0));
        assertTrue(page(), page().contains(spring));

        // Forward taps continue until the reader reaches chapter index 1; the 20-tap cap ends the
        // loop if paging never gets there, and the next assertion then fails.
        for (int taps = 0; book().readPosition.chapterId < 1 && taps < 20; taps++)
            touch(reader, 0.9f, 0.25f);
        assertEquals(1, book().readPosition.chapterId);
        assertTrue(page(), page().contains(autumn));
        // One more page into the chapter, so the kept position is not the chapter's start.
        touch(reader, 0.9f, 0.25f);
        int offset = book().readPosition.markPos;
        String shown = page();

        // A centre tap opens the menu popup, and btnTo there starts the contents screen for a
        // result.
        touch(reader, 0.5f, 0.5f);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTo).performClick();
        ShadowActivity.IntentForResult toc = shadowOf(reader).getNextStartedActivityForResult();
        BookContentsActivity contents = Robolectric.buildActivity(BookContentsActivity.class, toc.intent).setup().get();
        // Rows are read through the private adapter, one view per chapter title.
        BaseAdapter rows = ReflectionHelpers.getField(contents, "mChapterAdapter");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            names.add(((TextView) rows.getView(i, null, null).findViewById(R.id.chapter_title)).getText().toString());
        assertEquals(List.of(titles), names);

        // The activity is destroyed and the process state is reset, so the position can come back
        // only from the database.
        c.pause().stop().destroy();
        restartProcess();
        // Loads the shelf rows whose book_local_state is not -1, most recently read first, so the
        // book just read is at index 0.
        BookShelf.getInstance().loadBooks(app, "book_local_state != -1", "book_lasttime desc");
        BookRecord stored = (BookRecord) BookShelf.getInstance().allBooks.get(0);
        ReadBookActivity again = open(stored).get();
        assertEquals(1, book().readPosition.chapterId);
        // The same chapter, mark offset and page text show that the position survived the restart.
        assertEquals(offset, book().readPosition.markPos);
        assertEquals(shown, page());
        return again;
    }

    @Test
    public void lastPageReachedBackwardsReopensAsShown() throws Exception {
        for (File file : new File[] { writeUmd(), writeEpub() }) {
            BookRecord record = new BookRecord();
            record.path = file.getPath();
            BookShelf.getInstance().insertBook(app, record);
            ActivityController<ReadBookActivity> c = open(record);
            for (int taps = 0; book().readPosition.chapterId < 1 && taps < 20; taps++)
                touch(c.get(), 0.9f, 0.25f);
            // One tap back from chapter 1's first page lands on chapter 0's last page, which
            // reopening must reproduce.
            touch(c.get(), 0.1f, 0.25f);
            String last = page();
            c.pause().stop().destroy();
            restartProcess();
            BookShelf.getInstance().loadBooks(app, "book_local_state != -1", "book_lasttime desc");
            // In the second pass both books are on the shelf, so the stored record is found by its
            // path.
            for (Object stored : BookShelf.getInstance().allBooks)
                if (file.getPath().equals(((BookRecord) stored).path))
                    open((BookRecord) stored);
            assertEquals(file.getName(), 0, book().readPosition.chapterId);
            assertEquals(file.getName(), last, page());
        }
    }

    @Test
    public void umdBookPagesIntoItsSecondChapterListsBothAndReopensThere() throws Exception {
        readBothChapters(writeUmd(), "春天的一段话", "秋天的一段话", new String[] { "第一回", "第二回" });
    }

    @Test
    public void epubBookPagesIntoItsSecondChapterListsBothReopensThereAndRelaysOnFontChange() throws Exception {
        ReadBookActivity reader = readBothChapters(writeEpub(), "春天的一段话", "秋天的一段话",
                new String[] { "第一篇 春", "第二篇 秋" });
        // Back to the chapter's first, full page; a bigger font lays it out again.
        touch(reader, 0.1f, 0.25f);
        int offset = book().readPosition.markPos;
        // Index 1 is the line after the title on the chapter's first page; with a bigger font it
        // must be laid out again and come out shorter.
        String first = BookManager.getInstance().getPageLines().get(1);
        touch(reader, 0.5f, 0.5f);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnBrightness).performClick();
        popup.getContentView().findViewById(R.id.btnFontAdd).performClick();
        // A bigger font keeps the mark offset, so the page still starts at the same place in the
        // text.
        assertEquals(offset, book().readPosition.markPos);
        assertTrue(BookManager.getInstance().getPageLines().size() <= BookManager.getInstance().getConfig().lineCount);
        String relaid = BookManager.getInstance().getPageLines().get(1);
        // Larger glyphs fit fewer characters per line, so the new line must be a shorter prefix of
        // the old one, for example 15 characters where there were 18.
        assertTrue(relaid + " / " + first, first.startsWith(relaid) && relaid.length() < first.length());
    }

    @Test
    public void umdPageTurnedBackInAChapterOpeningWithALineBreakIsThePageBefore() throws Exception {
        // the break before the chapter's first paragraph is a blank line of its own, both ways
        BookRecord record = new BookRecord();
        // Chapter one starts with a bare separator, then one long paragraph with no breaks, then a
        // block of separate sentences; chapter two is only its title.
        record.path = writeUmd("\u2029" + body("春天", "") + "\u2029" + body("夏天", "\u2029"), "第二回").getPath();
        BookShelf.getInstance().insertBook(app, record);
        ReadBookActivity reader = open(record).get();
        touch(reader, 0.9f, 0.25f);
        // Two pages forward and one back must show the second page again, with the same lines
        // whichever way it is reached.
        String second = page();
        touch(reader, 0.9f, 0.25f);
        touch(reader, 0.1f, 0.25f);
        assertEquals(second, page());
    }

    @Test
    public void anUnreadableBookFromAnotherAppClosesWithAMessage() throws Exception {
        // an empty .umd, and an .epub that is gone
        for (File file : new File[] { tmp.newFile("broken.umd"), new File(tmp.getRoot(), "gone.epub") }) {
            // Opened from outside through ACTION_VIEW with a file Uri, the way another app would
            // hand over a book.
            ActivityController<ReadLocalBookActivity> c = Robolectric.buildActivity(ReadLocalBookActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
            // The file cannot be read, so the screen finishes on its own; the clock runs until it
            // does.
            runClockUntil(() -> c.get().isFinishing());
            assertEquals(app.getString(R.string.err_open_book), ShadowToast.getTextOfLatestToast());
        }
    }
}
