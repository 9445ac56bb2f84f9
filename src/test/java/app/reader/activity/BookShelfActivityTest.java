/*
 * Tests the bookshelf tab as MainActivity's TabHost starts it, each test with its own database
 * file and rebuilt singletons, so the shelf loads from scratch. open waits until the grid's
 * adapter and its laid-out children both match the expected count and no BookShelfLoadThread is
 * alive, so lookups by title see a settled grid. Helpers find a cover by title, read a book's
 * update badge and walk the long-press options dialog. The tests cover the server's default books
 * on a first visit, removal and clear-all across restarts, the local and net filter, the reload
 * after a download broadcast or a return to the tab, and update badges.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runClockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.cache.BookDatabase;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.device.SettingsStore;
import app.util.UpdateBookService;
import qd.cb.R;
import qd.cb.testing.AppProcess;
import qd.cb.testing.StandInServer;

/** The bookshelf tab as MainActivity's TabHost starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    /** The server's default books (BOOK id 24), in its data files. */
    private static final String[] DEFAULTS = { "山间小记", "星河旅人", "雾城疑案", "古镇茶话", "剑影长歌" };

    /**
     * Holds this test's database file, so every test starts from an empty shelf.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private BookShelfActivity shelf;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the restart, so the rebuilt helper opens this folder's database.
        BookDatabase.dbPath = new File(tmp.getRoot(), "cbbooks.db").getPath();
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        AppProcess.restart();
    }

    /** Starts the main tabs; the shelf is tab 0, then waits for its load thread. */
    private BookShelfActivity open(int books) {
        // The shelf is tab 0 of MainActivity and is only reached through its LocalActivityManager,
        // under "tag_bookshelf".
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shelf = (BookShelfActivity) main.get().getLocalActivityManager().getActivity("tag_bookshelf");
        // The adapter count alone is not enough: titles() and cover() read laid-out children, and
        // a load thread still running could replace the data after the check.
        runClockUntil(() -> grid().getCount() == books && grid().getChildCount() == books
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BookShelfLoadThread));
        return shelf;
    }

    /** Runs what is due on the main thread, layout passes included. */
    private static void settle() {
        // A short idle lets layout and dialog work posted by a click run before the next lookup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private GridView grid() {
        return (GridView) shelf.findViewById(R.id.book_list);
    }


    /**
     * Titles in grid child order, which matches adapter positions only while the grid shows every
     * book from the first one on, as open ensures.
     */
    private List<String> titles() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid().getChildCount(); i++)
            out.add(((TextView) grid().getChildAt(i).findViewById(R.id.book_title)).getText().toString());
        return out;
    }

    /**
     * Asserts the title is present so a missing book fails with its name rather than with an index
     * of -1.
     */
    private View cover(String title) {
        int i = titles().indexOf(title);
        assertTrue(title, i >= 0);
        return grid().getChildAt(i).findViewById(R.id.book_cover_item);
    }

    /**
     * Unlike cover, no presence check: a missing title gives index -1, getChildAt returns null and
     * the call fails with a NullPointerException.
     */
    private int badge(String title) {
        return grid().getChildAt(titles().indexOf(title)).findViewById(R.id.book_badge).getVisibility();
    }

    /**
     * A bare record with serial, name and format only; the tests use format 2 for a local file and
     * format 1 for a net book.
     */
    private static BookRecord book(String serial, String name, int format) {
        BookRecord b = new BookRecord();
        b.serial = serial;
        b.name = name;
        b.format = format;
        return b;
    }

    /** Long press on a book's cover, then a tap on one of the options dialog's buttons. */
    private Dialog option(String title, int button) {
        // The long press shows the options banner; the tapped button may open a second dialog, and
        // the latest dialog after settling is returned.
        cover(title).performLongClick();
        Dialog banner = ShadowDialog.getLatestDialog();
        banner.findViewById(button).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void firstVisitShowsTheServersDefaultBooksAndATapOpensOne() {
        open(5);
        assertEquals(5, titles().size());
        for (String name : DEFAULTS)
            assertTrue(name, titles().contains(name));
        // The first-shelf flag is cleared once the defaults are in.
        assertFalse(SettingsStore.getInstance().isFirstShelf(app));

        cover("星河旅人").performClick();
        assertEquals(NetReadBookActivity.class.getName(), started());
        // The title bar's import icon is another view than the covers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shelf.findViewById(R.id.book_cover).performClick();
        assertEquals(FilesActivity.class.getName(), started());
    }

    /**
     * Pops the next recorded activity start; throws a NullPointerException when nothing was
     * started.
     */
    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void longPressOffersTheMenuWithoutOpeningTheBook() {
        open(5);
        View cover = cover("山间小记");
        // A real down and up two seconds apart, past the long-press timeout, so the release after
        // a long press is checked not to count as a tap that opens the book.
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        cover.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The options banner is told apart by its bottom button, which removes all books.
        assertEquals(app.getString(R.string.remove_all_books), text(menu, R.id.button_bottom));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bookInfoShowsNameAuthorTypeStatusAndWords() {
        open(5);
        Dialog info = option("山间小记", R.id.button_top);
        assertEquals("山间小记", text(info, R.id.book_info_title));
        assertEquals("林远", text(info, R.id.book_info_author));
        assertEquals("散文", text(info, R.id.book_info_type));
        assertEquals("完结", text(info, R.id.book_info_status));
        String words = text(info, R.id.book_info_words);
        assertTrue(words, words.endsWith("万字"));
        // The figure is in ten-thousands of words; the 0.006 tolerance allows for rounding to two
        // decimals, e.g. 123456 words shown as 12.35 against 12.3456.
        double tenThousands = Double.parseDouble(words.replace("万字", ""));
        assertTrue(words, tenThousands > 0);
        assertEquals(BookShelf.getInstance().findBookBySerial("10_2175313").words / 10000.0, tenThousands, 0.006);
    }

    @Test
    public void removedBookStaysRemovedAfterRestartAndClearAllEmptiesTheShelf() {
        open(5);
        // The middle option removes the one book, after its confirm dialog.
        option("雾城疑案", R.id.button_middle).findViewById(R.id.button_confirm).performClick();
        assertEquals(4, grid().getAdapter().getCount());

        // After a restart the shelf is read again from the database, so the removal must have been
        // saved there, not only in memory.
        AppProcess.restart();
        open(4);
        assertFalse(titles().contains("雾城疑案"));

        // The bottom option clears every book, again behind a confirm.
        option("山间小记", R.id.button_bottom).findViewById(R.id.button_confirm).performClick();
        assertEquals(0, grid().getAdapter().getCount());
        AppProcess.restart();
        // open(0) passing shows the server's defaults are not added back once the shelf has been
        // emptied.
        open(0);
    }

    @Test
    public void filterShowsLocalOrNetBooksAndIsKeptAfterRestartAndALocalBookOpensInTheReader() {
        // Without the first-shelf flag no defaults are fetched, so only the rows inserted below
        // exist.
        SettingsStore.getInstance().clearFirstShelf(app);
        new BookShelf().insertBook(app, book("", "Local", 2));
        new BookShelf().insertBook(app, book("10_2175313", "Net", 1));
        BookRecord trial = book("10_2050587", "Trial", 1);
        // Two of the three rows should appear; open waits for exactly two.
        trial.localState = -1; // a store book being tried: never on the shelf
        new BookShelf().insertBook(app, trial);
        open(2);

        // The title bar's middle button opens the filter dialog; imageView2 keeps local books and
        // imageView3 net books, as the titles after each show.
        shelf.findViewById(R.id.button_middle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView2).performClick();
        settle();
        assertEquals(List.of("Local"), titles());
        // The chosen filter is stored, so the new process still shows only the local book.
        AppProcess.restart();
        open(1);
        assertEquals(List.of("Local"), titles());
        cover("Local").performClick();
        // A local book opens in ReadBookActivity, whereas a net book opened NetReadBookActivity in
        // the first test.
        assertEquals(ReadBookActivity.class.getName(), started());

        shelf.findViewById(R.id.button_middle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView3).performClick();
        settle();
        assertEquals(List.of("Net"), titles());
    }

    @Test
    public void finishedDownloadReloadsTheShelfWithAToast() {
        SettingsStore.getInstance().clearFirstShelf(app);
        open(0);
        // DownloadService's save goes straight to the database, then it broadcasts.
        new BookShelf().insertBook(app, book("10_2228247", "Downloaded", 1));
        // The shelf reacts to the action DownloadService broadcasts; the grid is polled because
        // the reload runs on a thread.
        app.sendBroadcast(new Intent("qd.cb.action.downloadbook"));
        runClockUntil(() -> grid().getChildCount() == 1);
        assertEquals(List.of("Downloaded"), titles());
        // The reload after this broadcast also shows the download-finished toast.
        assertEquals(app.getString(R.string.download_finsh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheShelfTheGridGetsTheReloadedBooksOnlyWithTheLoadsMessage() throws InterruptedException {
        open(5);
        main.pause().stop(); // off to a store book's detail; meanwhile a book is saved to the database
        new BookShelf().insertBook(app, book("", "Local", 2));
        // Coming back to the tab starts a reload on a BookShelfLoadThread; joining every such
        // thread makes sure its work is done before the grid is read.
        main.restart().start().resume();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof BookShelfLoadThread)
                t.join();
        // The reload has run on its thread; its message waits on the paused main looper.
        assertEquals(5, grid().getAdapter().getCount());
        // Only when the main looper delivers the load's message does the adapter take the new
        // list.
        settle();
        assertEquals(6, grid().getAdapter().getCount());
    }

    @Test
    public void updatedSerialBookShowsTheBadge() {
        open(5);
        BookRecord old = BookShelf.getInstance().findBookBySerial("10_2228247");
        // A last update time of 0 is saved for this serial before the restart.
        old.lastUpdateTime = 0;
        BookShelf.getInstance().updateBook(app, old);
        // Drains service starts recorded so far, so the count below sees only those started by the
        // reload.
        while (shadowOf(app).getNextStartedService() != null)
            ;
        AppProcess.restart();
        open(5);

        // After the reload each unfinished net book is checked: the three serials of the server.
        List<Intent> checks = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
            checks.add(i);
        assertEquals(3, checks.size());
        for (Intent i : checks) {
            assertEquals(UpdateBookService.class.getName(), i.getComponent().getClassName());
            // Each check runs as its own UpdateBookService; afterwards one serial shows the badge
            // and the reset record has syncFlag 1, while another serial stays without a badge.
            Robolectric.buildService(UpdateBookService.class, i).create().startCommand(0, 1);
        }
        runClockUntil(() -> badge("星河旅人") == View.VISIBLE);
        assertEquals(1, BookShelf.getInstance().findBookBySerial("10_2228247").syncFlag);
        assertEquals(View.GONE, badge("雾城疑案"));
    }
}
