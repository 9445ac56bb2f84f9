/*
 * Covers local books end to end: FilesActivity lists and imports files from a shadowed external
 * card, ReadBookActivity opens and pages a generated text book, and the reading menu, bookmarks,
 * contents screen and kept position are checked across simulated process restarts. setUp points
 * the card at a temporary folder holding a three-chapter text book, files of other kinds and a
 * nested folder. The reader helpers wait for the page widget's front bitmap, which shows a first
 * page has been drawn, and turn pages with timed taps at screen fractions. Positions and settings
 * are read from BookManager and ReaderSettings, singletons shared with the activities under test.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runClockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.app.cache.BookDatabase;
import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.device.SettingsStore;
import app.reader.ReaderSettings;
import app.util.BatteryLevel;
import qd.cb.R;
import qd.cb.testing.AppProcess;
import qd.cb.testing.StandInServer;

/** Local books: import from the card, open, page, menu, bookmarks, contents, position kept. */
@RunWith(RobolectricTestRunner.class)
public class LocalReaderTest {
    /**
     * Holds the database file and the card folder, both new for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File books;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BookDatabase.dbPath = new File(tmp.getRoot(), "cbbooks.db").getPath();
        restartProcess();
        File card = tmp.newFolder("card");
        // External storage now resolves to this folder, so the importer and the reader see only
        // the files written here.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        books = new File(card, "books");
        books.mkdirs();
        // A title line followed by three chapters; the tests expect the reader to find chapters by
        // these headings.
        write(new File(books, "shan.txt"), "山间小记\n" + chapter("第一章 开端", "开端") + chapter("第二章 远行", "远行")
                + chapter("第三章 归来", "归来"));
        // Files of other kinds and a umd two folders down: the listings below show which
        // extensions the importer keeps and that the card scan walks into subfolders.
        write(new File(books, "story.epub"), "x");
        write(new File(books, "note.doc"), "x");
        new File(card, "deep/er").mkdirs();
        write(new File(card, "deep/er/old.umd"), "x");
    }

    /** As a new process: the database helper, the shelf and the reader settings are built again. */
    private void restartProcess() {
        AppProcess.restart();
        // CBApp.onCreate loads them at a new start.
        ReaderSettings.getInstance().load(app);
    }

    /**
     * Twenty numbered lines under a heading, long enough for a chapter to span several pages; each
     * line carries the word so a page can be traced to its chapter.
     */
    private static String chapter(String heading, String word) {
        StringBuilder b = new StringBuilder(heading + "\n");
        for (int i = 0; i < 20; i++)
            b.append("这是" + word + "里的一段话，编号" + i + "，山路很长，风也很大，他们慢慢地走。\n");
        return b.toString();
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }


    // ---- the importer (shelf "import" tile → FilesActivity)

    private static void awaitList(FilesActivity files) {
        // The list is ready once the work thread has ended and no card scan is running; workThread
        // is read through ReflectionHelpers.
        runClockUntil(() -> !((Thread) ReflectionHelpers.getField(files, "workThread")).isAlive()
                && (files.scanThread == null || !files.scanThread.isAlive()));
    }

    private static List<String> names(FilesActivity files) {
        List<String> out = new ArrayList<String>();
        for (Object item : files.allFiles)
            out.add(((FileItem) item).name);
        return out;
    }

    private static View tap(FilesActivity files, String name) {
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition to reach the row, e.g. position 3 with row 1 first visible is
        // child 2.
        int pos = names(files).indexOf(name);
        assertTrue(name, pos >= 0);
        ListView list = files.fileList;
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        // performItemClick calls the listener directly; the idle then runs anything it posted,
        // such as the toast.
        list.performItemClick(row, pos, 0);
        ShadowLooper.idleMainLooper();
        return row;
    }

    private static boolean checked(View row) {
        return ((android.widget.CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * The importer opens on the card root; tapping the books folder enters it, and each listing is
     * awaited because it is built on a thread.
     */
    private FilesActivity openBooksFolder() {
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        awaitList(files);
        tap(files, "books");
        awaitList(files);
        return files;
    }

    /**
     * Tapping an unticked file adds it to the shelf; the record is then looked up by path.
     */
    private BookRecord importShan() {
        tap(openBooksFolder(), "shan.txt");
        return onShelf(new File(books, "shan.txt").getPath());
    }

    /**
     * Matches by file path; returns null when no shelf book has it.
     */
    private static BookRecord onShelf(String path) {
        for (Object book : BookShelf.getInstance().allBooks)
            if (path.equals(((BookRecord) book).path))
                return (BookRecord) book;
        return null;
    }

    @Test
    public void importerListsBooksTogglesThemOnTheShelfAndScansTheCard() {
        FilesActivity files = openBooksFolder();
        // The back row first, then only book files: note.doc is left out.
        assertEquals(List.of("Back to ../", "shan.txt", "story.epub"), names(files));

        String path = new File(books, "shan.txt").getPath();
        View row = tap(files, "shan.txt");
        assertEquals(app.getString(R.string.toast_add_book_from_files), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(row));
        // The shelf name is the file name without its extension.
        assertEquals("shan", onShelf(path).name);
        tap(files, "shan.txt");
        assertEquals(app.getString(R.string.toast_remove_book_from_files), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(row));
        assertEquals(null, onShelf(path));

        // Back from the books folder lists the card root, whose entries are its two folders.
        files.onBackPressed();
        awaitList(files);
        assertEquals(List.of("books", "deep"), names(files));

        // The header's more view scans the whole card, finding old.umd two levels down.
        files.findViewById(R.id.headerbar_moreview).performClick();
        awaitList(files);
        assertEquals(List.of("Back to ../", "old.umd", "shan.txt", "story.epub"), names(files));

        // Back on the scan result finishes the activity instead of stepping up a folder.
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void untickingAnImportedBookRemovesItBesideTheServersDefaultBooks() {
        StandInServer.pointAppAtServer(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the five default books loaded, removing the imported file must take out only that
        // one row.
        runClockUntil(() -> BookShelf.getInstance().allBooks.size() == 5
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BookShelfLoadThread));
        FilesActivity files = openBooksFolder();
        tap(files, "shan.txt");
        tap(files, "shan.txt");
        assertEquals(app.getString(R.string.toast_remove_book_from_files), ShadowToast.getTextOfLatestToast());
        assertEquals(null, onShelf(new File(books, "shan.txt").getPath()));
        assertEquals(5, BookShelf.getInstance().allBooks.size());
    }

    // ---- the reader (shelf tap → ReadBookActivity.createIntent)

    private ActivityController<ReadBookActivity> open(BookRecord book) {
        // createIntent builds the reader's start intent from a record; a set frontBitmap shows the
        // first page has been drawn.
        ActivityController<ReadBookActivity> c = Robolectric.buildActivity(ReadBookActivity.class,
                ReadBookActivity.createIntent(app, book)).setup();
        runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
        return c;
    }

    /** The shelf tab as MainActivity starts it, then a tap on the book's cover. */
    private ActivityController<ReadBookActivity> openFromShelf() {
        StandInServer.pointAppAtServer(app);
        SettingsStore.getInstance().clearFirstShelf(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookShelfActivity shelf = (BookShelfActivity) main.getLocalActivityManager().getActivity("tag_bookshelf");
        GridView grid = shelf.findViewById(R.id.book_list);
        // Exactly one book: the first-shelf flag was cleared, so no server defaults join the
        // imported file.
        runClockUntil(() -> grid.getChildCount() == 1
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BookShelfLoadThread));
        grid.getChildAt(0).findViewById(R.id.book_cover_item).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        ActivityController<ReadBookActivity> c = Robolectric.buildActivity(ReadBookActivity.class, read).setup();
        runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
        return c;
    }

    private static BookRecord book() {
        // The book the reader has open, whose position each test reads after a step.
        return BookManager.getInstance().getCurrentBook();
    }

    private static List<String> page() {
        // Copied so a page kept by a test can still be compared after later turns.
        return new ArrayList<String>(BookManager.getInstance().getPageLines());
    }

    /** A tap at a point of the screen given in fractions of its size. */
    private static void touch(Activity reader, float fx, float fy) {
        // Fractions keep taps in the same region whatever the display size; 0.9 by 0.25 lands near
        // the top of the right-hand side.
        DisplayMetrics dm = reader.getResources().getDisplayMetrics();
        View w = reader.findViewById(R.id.pageWidget);
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * fx, dm.heightPixels * fy, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dm.widthPixels * fx, dm.heightPixels * fy, 0));
        // The 1.5-second idle lets work the tap posted on the main looper finish before the next
        // read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private static void forward(Activity reader) {
        touch(reader, 0.9f, 0.25f);
    }

    @Test
    public void txtPagesAcrossChaptersAndReopensWhereItWasLeft() {
        importShan();
        ActivityController<ReadBookActivity> c = openFromShelf();
        ReadBookActivity reader = c.get();
        // The first page opens with the file's title line.
        assertEquals("山间小记", page().get(0));
        // The footer's battery gauge follows the battery broadcast while the reader is shown.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
        // Level 40 of scale 100 gives 0.4.
        assertEquals(0.4f, BatteryLevel.getInstance().getLevel(), 0.001f);

        int taps = 0;
        // Turns until chapterId reaches 2, which the next check ties to the chapter headed 第二章;
        // the cap of 30 taps stops a reader that never advances from looping forever.
        while (book().readPosition.chapterId < 2 && taps++ < 30)
            forward(reader);
        assertEquals("第二章 远行", book().readPosition.chapter.name);
        // One more turn leaves a page inside that chapter's body text.
        forward(reader);
        List<String> left = page();
        assertTrue(left.toString(), String.join("", left).contains("远行里的"));
        // The offset the reopened reader must restore.
        int offset = book().readPosition.markPos;

        // Destroy, rebuild the singletons and reload the shelf as a new start would, then open the
        // same record from the database.
        c.pause().stop().destroy();
        restartProcess();
        BookShelf.getInstance().loadBooks(app, "book_local_state != -1", "book_lasttime desc");
        open(onShelf(new File(books, "shan.txt").getPath()));
        assertEquals(offset, book().readPosition.markPos);
        assertEquals(left, page());
        assertEquals("第二章 远行", book().readPosition.chapter.name);
    }

    @Test
    public void backOnTheFirstPageStaysThere() {
        importShan();
        // A tap on the left goes back; on the first page the position must stay at 0, with only
        // the err_open_book toast.
        touch(openFromShelf().get(), 0.1f, 0.25f);
        assertEquals("山间小记", page().get(0));
        assertEquals(0, book().readPosition.markPos);
        assertEquals(app.getString(R.string.err_open_book), ShadowToast.getTextOfLatestToast());
    }

    private static View menu(ReadBookActivity reader) {
        // The reader's menu is a PopupWindow, so it is found through the application shadow, not
        // the dialog list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void bookmarkFromTheMenuIsListedInTheContentsAndJumpsBack() {
        ReadBookActivity reader = open(importShan()).get();
        forward(reader);
        forward(reader);
        // Offset of the third page, where the bookmark is taken.
        int third = book().readPosition.markPos;
        List<String> thirdPage = page();

        // A tap in the middle opens the menu instead of turning.
        touch(reader, 0.5f, 0.5f);
        View menu = menu(reader);
        // btnSyncRead saves a bookmark at the current offset, checked as the book's first
        // bookmark.
        menu.findViewById(R.id.btnSyncRead).performClick();
        assertEquals(app.getString(R.string.save_bookmark_success), ShadowToast.getTextOfLatestToast());
        assertEquals(third, book().bookmarks.get(0).markPos);

        // A bigger font lays the same page out again from its first character.
        menu.findViewById(R.id.btnBrightness).performClick();
        int lines = BookManager.getInstance().getConfig().lineCount;
        menu.findViewById(R.id.btnFontAdd).performClick();
        assertTrue(BookManager.getInstance().getConfig().lineCount < lines);
        assertEquals(third, book().readPosition.markPos);
        // The new first line is a prefix of the old one: the page is laid out again from the same
        // character, with fewer characters to a line.
        assertTrue(thirdPage.get(0).startsWith(page().get(0)));
        // Five more steps go past the largest size, which then only shows a toast.
        for (int i = 0; i < 5; i++)
            menu.findViewById(R.id.btnFontAdd).performClick();
        assertEquals(app.getString(R.string.font_size_largest), ShadowToast.getTextOfLatestToast());

        // With the menu hidden the taps turn pages again.
        reader.readController.hide();
        forward(reader);
        forward(reader);
        // The menu key opens the same popup as the middle tap.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        menu(reader).findViewById(R.id.btnTo).performClick();
        ShadowActivity.IntentForResult toc = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BookContentsActivity.class.getName(), toc.intent.getComponent().getClassName());
        BookContentsActivity contents = Robolectric.buildActivity(BookContentsActivity.class, toc.intent).setup().get();
        ListView chapters = contents.findViewById(R.id.book_content_chapter_list);
        int current = book().readPosition.chapterId;
        // The adapter is read through ReflectionHelpers and getView builds a row directly,
        // independent of which rows are laid out.
        android.widget.BaseAdapter rows = ReflectionHelpers.getField(contents, "mChapterAdapter");
        assertEquals(View.VISIBLE, rows.getView(current, null, chapters).findViewById(R.id.check_icon).getVisibility());
        assertEquals(View.GONE, rows.getView(current - 1, null, chapters).findViewById(R.id.check_icon).getVisibility());

        // A chapter tap jumps to that chapter's start.
        chapters.performItemClick(null, chapters.getHeaderViewsCount() + 3, 0);
        // The reader jumps only once it receives the contents screen's result intent.
        shadowOf(reader).receiveResult(toc.intent, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        assertEquals("第三章 归来", page().get(0));

        // A new contents screen each time, since the last one finished with its result.
        contents = Robolectric.buildActivity(BookContentsActivity.class, toc.intent).setup().get();
        contents.findViewById(R.id.button_bookmark).performClick();
        ListView marks = contents.findViewById(R.id.book_content_bookmark_list);
        ShadowLooper.idleMainLooper();
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        shadowOf(reader).receiveResult(toc.intent, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        assertEquals(third, book().readPosition.markPos);
        // The page widget also marks the bookmark it has landed on.
        assertNotNull(ReflectionHelpers.getField(reader.pageWidget, "currentBookmark"));

        // A long press removes it, in memory and in the database.
        contents = Robolectric.buildActivity(BookContentsActivity.class, toc.intent).setup().get();
        contents.findViewById(R.id.button_bookmark).performClick();
        marks = contents.findViewById(R.id.book_content_bookmark_list);
        ShadowLooper.idleMainLooper();
        // The long-press listener is called directly; button_top in its dialog removes the
        // bookmark.
        marks.getOnItemLongClickListener().onItemLongClick(marks, marks.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_top).performClick();
        assertTrue(book().bookmarks.isEmpty());
        // Reloading from the database shows the removal was saved, not only dropped from memory.
        BookShelf.loadBookmarks(app, book());
        assertTrue(book().bookmarks.isEmpty());
    }

    @Test
    public void longPressOnABookmarkOnlyOffersRemoval() {
        ReadBookActivity reader = open(importShan()).get();
        touch(reader, 0.5f, 0.5f);
        menu(reader).findViewById(R.id.btnSyncRead).performClick();
        menu(reader).findViewById(R.id.btnTo).performClick();
        Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
        BookContentsActivity contents = Robolectric.buildActivity(BookContentsActivity.class, toc).setup().get();
        contents.findViewById(R.id.button_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        ListView marks = contents.findViewById(R.id.book_content_bookmark_list);
        long t = SystemClock.uptimeMillis();
        // A two-second press on the first bookmark row, past the long-press timeout, must show the
        // dialog without also picking the bookmark and finishing the screen.
        marks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        marks.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(contents.isFinishing());
    }

    @Test
    public void menuSetsFlipModeDayNightBrightnessAndJumpsByProgress() {
        ActivityController<ReadBookActivity> c = open(importShan());
        ReadBookActivity reader = c.get();
        touch(reader, 0.5f, 0.5f);
        View menu = menu(reader);
        menu.findViewById(R.id.btnBrightness).performClick();
        SeekBar brightness = menu.findViewById(R.id.barBrightness);
        // 51 is expected to give a brightness of 0.2, which is 51/255.
        brightness.setProgress(51);
        // setProgress does not fire the touch-tracking callbacks, so the listener is called by
        // hand.
        reader.readController.onStopTrackingTouch(brightness);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // Curl: a tap on the right turns the page as in the other modes.
        menu.findViewById(R.id.btnBackLayout).performClick();
        // Picking the curl layout stores read set 2.
        assertEquals(2, SettingsStore.getInstance().getReadSet(reader));
        reader.readController.hide();
        forward(reader);
        assertTrue(book().readPosition.markPos > 0);

        // Cover: a drag to the left turns the page.
        touch(reader, 0.5f, 0.5f);
        menu.findViewById(R.id.btnBrightness).performClick();
        menu.findViewById(R.id.btnDragLayout).performClick();
        reader.readController.hide();
        int second = book().readPosition.markPos;
        DisplayMetrics dm = reader.getResources().getDisplayMetrics();
        long t = SystemClock.uptimeMillis();
        // Down at 80% of the width, a move to 40%, up at 30%: a leftward drag of half the screen
        // width.
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * 0.8f, 100, 0));
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dm.widthPixels * 0.4f, 100, 0));
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dm.widthPixels * 0.3f, 100, 0));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(book().readPosition.markPos > second);

        touch(reader, 0.5f, 0.5f);
        menu(reader).findViewById(R.id.btnDayOrNight).performClick();
        // Day or night toggles the read mode to index 1.
        assertEquals(1, ReaderSettings.getInstance().getReadMode().index);

        menu(reader).findViewById(R.id.btnFontSize).performClick();
        SeekBar progress = menu.findViewById(R.id.seekBar);
        // Progress 700 is expected to land near 0.7 of the book, inside the third chapter; the
        // 0.05 tolerance allows for landing on a page start.
        progress.setProgress(700);
        reader.readController.onStopTrackingTouch(progress);
        assertEquals("第三章 归来", book().readPosition.chapter.name);
        assertEquals(0.7f, BookManager.getInstance().getProgress(), 0.05f);

        // Kept for the next start.
        reader.readController.hide();
        c.pause();
        // Dropping the singleton makes load read the stored values instead of the ones still in
        // memory.
        ReflectionHelpers.setStaticField(ReaderSettings.class, "instance", null);
        ReaderSettings.getInstance().load(app);
        // The cover mode chosen last is expected back as flip way index 1.
        assertEquals(1, ReaderSettings.getInstance().getFlipWay().index);
        assertEquals(1, ReaderSettings.getInstance().getReadMode().index);
        assertEquals(0.2f, ReaderSettings.getInstance().getBrightness(), 0.001f);
    }

    @Test
    public void bookWhoseFileIsGoneClosesWithAMessage() {
        BookRecord gone = new BookRecord();
        // A record whose file does not exist.
        gone.path = new File(books, "gone.epub").getPath();
        ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, ReadBookActivity.createIntent(app, gone)).setup().get();
        runClockUntil(reader::isFinishing);
        assertEquals(app.getString(R.string.err_open_book), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileFromAnotherAppOpensOnceOnTheShelf() {
        File file = new File(books, "shan.txt");
        // A view intent for a text file, as another app sends it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // The manifest's filters route it to ReadLocalBookActivity.
        assertEquals(ReadLocalBookActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Opened twice, so the second open must reuse the shelf row instead of adding one.
        for (int i = 0; i < 2; i++) {
            ActivityController<ReadLocalBookActivity> c = Robolectric.buildActivity(ReadLocalBookActivity.class, view).setup();
            runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
            assertEquals("山间小记", page().get(0));
            c.pause().stop().destroy();
        }
        int rows = 0;
        for (Object book : BookShelf.getInstance().allBooks)
            rows += file.getPath().equals(((BookRecord) book).path) ? 1 : 0;
        assertEquals(1, rows);

        // A file named without an extension opens too, in either reader.
        File bare = new File(books, "shan");
        // The same text renamed without an extension.
        assertTrue(file.renameTo(bare));
        // Both readers must open the bare file from a view intent with no type.
        for (Class<? extends BaseReadActivity> reader : List.of(ReadLocalBookActivity.class, ReadBookActivity.class)) {
            ActivityController<? extends BaseReadActivity> c = Robolectric.buildActivity(reader, new Intent(Intent.ACTION_VIEW, Uri.fromFile(bare))).setup();
            runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
            assertEquals("山间小记", page().get(0));
            c.pause().stop().destroy();
        }
        // The row for the bare file takes the file name as the book's name.
        assertEquals("shan", onShelf(bare.getPath()).name);
    }

    @Test
    public void aReaderTurnedWhileItOpensShowsItsOwnProgress() {
        // create() only, so the opening dialog is still showing when the screen is turned.
        ActivityController<ReadBookActivity> c = Robolectric.buildActivity(ReadBookActivity.class,
                ReadBookActivity.createIntent(app, importShan())).create();
        android.app.Dialog opening = ShadowDialog.getLatestDialog();
        assertTrue(opening.isShowing());
        // recreate() rebuilds the activity as a rotation does.
        c.recreate();
        // the turned screen shows a progress of its own, not the one left on the old screen
        assertNotSame(opening, ShadowDialog.getLatestDialog());
        runClockUntil(() -> ReflectionHelpers.getField(c.get().pageWidget, "frontBitmap") != null);
        // Once the first page is drawn the new screen's dialog is dismissed too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
