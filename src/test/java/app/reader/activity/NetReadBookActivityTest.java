/*
 * Robolectric tests for reading books online. Each test reaches NetReadBookActivity through
 * BookDetailsActivity's buttons, the catalogue, the contents screen or the shelf. It then drives
 * the reader with synthetic taps and key events and watches two things: BookManager's current
 * record and the lines the page widget last drew. setUp prepares data in a per-test folder and
 * runs LoaderActivity, so that a key for this user is stored before any encoded chapter is
 * fetched. The field shown must always hold the reader under test, because page() reads its
 * widget. runUntil waits for background fetches without fixed sleeps.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.device.SettingsStore;
import app.view.PullToRefreshListView;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** Reading a book online from its detail screen: chapters fetched, decoded, prefetched, kept. */
@RunWith(RobolectricTestRunner.class)
public class NetReadBookActivityTest {
    /**
     * Gives each test a fresh directory that is removed afterwards. setUp and serveAlsoAndRegister
     * write their data under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Reassigned every time a new reader is built. Otherwise page() would keep reading an old
     * reader's widget.
     */
    private NetReadBookActivity shown;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Hands this test's folder to BookDetailsActivityTest.prepare, so this class uses the same
        // setup as the detail-screen tests.
        BookDetailsActivityTest.prepare(tmp.getRoot());
        // the launcher registers and logs in: the server's key for this user is stored
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // Waits until the launcher finishes. The next line then checks that the key it fetched was
        // stored.
        runUntil(loader::isFinishing);
        assertFalse(SettingsStore.getInstance().getKey(app).isEmpty());
        // Drains every intent the launcher queued. Later getNextStartedActivity calls then return
        // only the intents started by each test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the guide the launcher went on to
        }
    }

    /** The detail screen's "read" button, as the user taps it. */
    private ActivityController<NetReadBookActivity> read(String rpId, String bookId) {
        BookDetailsActivity detail = BookDetailsActivityTest.open(rpId, bookId);
        detail.findViewById(R.id.book_detail_read_button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The reader is built from the exact intent the detail screen started, so it gets the same
        // extras a real tap would pass.
        ActivityController<NetReadBookActivity> c = Robolectric.buildActivity(NetReadBookActivity.class, intent).setup();
        shown = c.get();
        // Returns only once the first page has been drawn, so callers can read page() at once.
        runUntil(() -> page().length() > 0);
        return c;
    }

    private static BookRecord record() {
        // The record the open reader works on. Tests read its chapters, their states and
        // readPosition through it.
        return BookManager.getInstance().getCurrentBook();
    }

    /** The lines the page widget last drew (reading BookManager's would move the saved position). */
    private String page() {
        // The lines are joined with no separator, so a phrase split across two drawn lines still
        // matches contains().
        return String.join("", (java.util.Vector<String>) ReflectionHelpers.getField(shown.pageWidget, "pageLines"));
    }

    private static void forward(NetReadBookActivity reader) {
        // 0.9 of the width falls on the right side, which turns forward.
        tap(reader, 0.9f);
    }

    /** A tap at x (a share of the width): the right side turns forward, the left side back. */
    private static void tap(NetReadBookActivity reader, float x) {
        DisplayMetrics dm = reader.getResources().getDisplayMetrics();
        View w = reader.findViewById(R.id.pageWidget);
        long t = SystemClock.uptimeMillis();
        // The touch lands a quarter of the way down the screen. For example, on a 480-pixel-wide
        // screen with x = 0.9, it lands at 432 px.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * x, dm.heightPixels * 0.25f, 0));
        // The up event follows 50 ms later at the same point, so it reads as a tap, not a drag.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dm.widthPixels * x, dm.heightPixels * 0.25f, 0));
        // Advances the main looper 1.5 seconds, so the work posted by the page turn runs before
        // the caller checks.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void readsTwoChaptersOnlineAndReopensWhereItWasLeft() {
        ActivityController<NetReadBookActivity> c = read("10", "2175313");
        NetReadBookActivity reader = c.get();
        // chapter 1's real text, fetched encoded with this user's key and decoded
        assertTrue(page(), page().contains("天还没亮，雾就从谷底慢慢升上来"));
        File chapterFile = new File(record().readPosition.chapter.path);
        // The fetched chapter is stored on disk at the path recorded for it.
        assertTrue(chapterFile.exists());
        // the next chapter is fetched in the background while this one is read
        runUntil(() -> record().chapters.get(1).state == 200);
        // Taps are capped at 20, so a reader that never advances fails at the assertion below
        // instead of looping forever.
        for (int taps = 0; record().readPosition.chapterId < 1 && taps < 20; taps++)
            forward(reader);
        // chapterId counts from zero, so 1 is the second chapter.
        assertEquals(1, record().readPosition.chapterId);
        assertTrue(page(), page().contains("山溪在石头间绕来绕去"));
        // entering chapter 2 fetches chapter 3 in the background
        runUntil(() -> record().chapters.get(2).state == 200);

        // back asks whether to keep the book tried from the store; "keep" puts it on the shelf
        reader.onBackPressed();
        // Confirm is the "keep" choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // The reader goes through pause, stop and destroy before the shelf is queried.
        c.pause().stop().destroy();
        BookRecord kept = BookShelf.getInstance().findBookBySerial("10_2175313");
        assertEquals(1, kept.localState);
        assertEquals(1, kept.readPosition.chapterId);
        // as if kept when it had two chapters, and the shelf's update check then counted three
        BookShelf.loadChapters(app, kept);
        // The first two chapters are copied before the stored chapters are deleted. Insert then
        // writes back only those two.
        Vector<Chapter> two = new Vector<Chapter>(kept.chapters.subList(0, 2));
        BookShelf.deleteBookChapters(app, kept);
        BookShelf.insertChapters(app, two);
        // Two chapters stored against three counted leaves exactly one chapter for the contents
        // screen to fetch.
        kept.chapterCurSize = 2;
        kept.chapterSize = 3;
        BookShelf.getInstance().updateBook(app, kept);

        // opened again from the shelf, it is where it was left
        Intent again = NetReadBookActivity.createLocalIntent(app, kept);
        shown = Robolectric.buildActivity(NetReadBookActivity.class, again).setup().get();
        runUntil(() -> page().length() > 0);
        assertEquals(1, record().readPosition.chapterId);
        assertTrue(page(), page().contains("山溪在石头间绕来绕去"));
        // the contents' "more" row fetches the rest of the list (the third chapter, once); a tap opens it
        shown.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTo).performClick();
        // The request intent is kept so the result can be delivered back to it below.
        Intent toc = shadowOf(shown).getNextStartedActivityForResult().intent;
        BookContentsActivity contents = Robolectric.buildActivity(BookContentsActivity.class, toc).setup().get();
        ListView list = contents.findViewById(R.id.book_content_chapter_list);
        ((View) ReflectionHelpers.getField(list, "footerView")).performClick();
        // Four rows means the three chapters plus the footer.
        runUntil(() -> record().chapters.size() == 3 && list.getAdapter().getCount() == 4); // and the footer
        // Position 2 is the third chapter.
        list.performItemClick(null, 2, 2);
        // Passes the contents screen's result back to the reader, as if returning from it.
        shadowOf(shown).receiveResult(toc, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        runUntil(() -> page().contains("入夜以后，山里只剩下风声"));
        // The fetch adds the third chapter only once: the list holds three chapters, not four.
        assertEquals(3, record().chapters.size());
    }

    @Test
    public void turningBackIntoAChapterKeepsItsLastPageStart() {
        NetReadBookActivity reader = read("10", "2175313").get();
        runUntil(() -> record().chapters.get(1).state == 200);
        for (int taps = 0; record().readPosition.chapterId < 1 && taps < 20; taps++)
            forward(reader);
        // 0.1 of the width falls on the left side, which turns back.
        tap(reader, 0.1f);
        runUntil(() -> page().contains("天还没亮"));
        // chapter 1 is one page: its last page starts at 0, not at the chapter's end
        assertEquals(0, record().readPosition.chapterId);
        // markPos 0 is the start of that one page. The reader must not jump to the end of the
        // chapter when entering it backwards.
        assertEquals(0, record().readPosition.markPos);
    }

    /** The detail screen's contents button, then a tap on the chapter at position in the catalogue. */
    private void fromCatalogue(String bookId, int position) {
        BookDetailsActivity detail = BookDetailsActivityTest.open("10", bookId);
        detail.findViewById(R.id.book_detail_contents_button).performClick();
        BookContents2Activity catalogue = Robolectric.buildActivity(BookContents2Activity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = catalogue.findViewById(R.id.tagList);
        // The catalogue loads at most a hundred rows at first, so the wait is capped at 100. For
        // position 2 it waits for more than 2 rows; for 102 it waits for more than 100.
        runUntil(() -> list.getAdapter().getCount() > Math.min(position, 100));
        if (position >= 100) { // the "more" row fetches the next hundred chapters
            ((PullToRefreshListView) list).footerView.performClick();
            // The +1 allows for the footer row: for position 102 it waits for more than 103 rows.
            runUntil(() -> list.getAdapter().getCount() > position + 1);
        }
        list.performItemClick(null, position, position);
        // No page wait happens here; each caller waits for the text it expects.
        shown = Robolectric.buildActivity(NetReadBookActivity.class, shadowOf(catalogue).getNextStartedActivity()).setup().get();
    }

    /** The first shelf visit adds the server's default books: waits for bookId among them, the shelf loaded. */
    private static void firstShelfVisitAdds(String bookId) {
        // Building MainActivity makes the first shelf visit, which adds the server's default
        // books.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Also waits until no BookShelfLoadThread is alive, so shelf loading has finished before
        // the catalogue is opened.
        runUntil(() -> BookShelf.getInstance().findBookBySerial("10_" + bookId) != null
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BookShelfLoadThread));
    }

    @Test
    public void pagingBackFromTheCatalogueChapterFetchesThePreviousOne() {
        // Position 2 is the third chapter.
        fromCatalogue("2175313", 2);
        runUntil(() -> page().contains("入夜以后，山里只剩下风声"));
        assertEquals(3, record().chapters.size());
        // The second chapter has not been fetched, so turning back must fetch it first.
        assertNotEquals(200, record().chapters.get(1).state);
        // chapter 2 is not on disk yet: the page turns back once it has been fetched
        DisplayMetrics dm = shown.getResources().getDisplayMetrics();
        View w = shown.findViewById(R.id.pageWidget);
        long t = SystemClock.uptimeMillis();
        // This is the same left-side tap as tap(), but without its fixed idle. runUntil waits for
        // the fetch instead.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * 0.1f, dm.heightPixels * 0.25f, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dm.widthPixels * 0.1f, dm.heightPixels * 0.25f, 0));
        runUntil(() -> page().contains("山溪在石头间绕来绕去"));
        assertEquals(1, record().readPosition.chapterId);
    }

    @Test
    public void aChapterTappedInTheCatalogueOfABookOnTheShelfOpensThatChapter() {
        // The book must already be on the shelf before its catalogue is opened.
        firstShelfVisitAdds("2228247");
        fromCatalogue("2228247", 1);
        runUntil(() -> page().length() > 0);
        assertTrue(page(), page().contains("第七天，接收器里传来一段很短的信号"));
    }

    /** Starts a stand-in on a copy of its data with one more book, and registers against it. */
    private void serveAlsoAndRegister(String serial, String book) throws Exception {
        // The server's data is copied into the test folder, so adding a book leaves the shared
        // data unchanged.
        Path data = StandInServer.copyData(tmp.newFolder("data").toPath());
        Files.writeString(data.resolve("books/" + serial + ".txt"), book);
        // The new server's address is stored before anything else is built.
        SettingsStore.getInstance().setServerUrl(app, StandInServer.start(data.toString()));
        // Re-registers against the new server, so the stored key matches the one it uses.
        runUntil(Robolectric.buildActivity(LoaderActivity.class).setup().get()::isFinishing); // this server's key
    }

    @Test
    public void aChapterPastTheFirstHundredInTheCatalogueOfAShelfBookOpensThatChapter() throws Exception {
        // the stand-in serves 105 chapters under 10_40693, a default shelf book's id
        StringBuilder book = new StringBuilder("name=百章集\nauthor=白石\nprice=0\n");
        for (int i = 1; i <= 105; i++)
            book.append("== ").append(60000 + i).append(" 0 2024-01-01 20:00 第").append(i).append("章\n第").append(i).append("章的正文\n");
        serveAlsoAndRegister("10_40693", book.toString());
        firstShelfVisitAdds("40693");
        // Position 102 is the 103rd chapter, past the first hundred, so fromCatalogue goes through
        // the "more" row.
        fromCatalogue("40693", 102);
        runUntil(() -> page().contains("第103章的正文"));
    }

    @Test
    public void leavingATriedBookWithoutKeepingItRemovesIt() {
        NetReadBookActivity reader = read("4", "83013").get();
        reader.onBackPressed();
        // Cancel is the "don't keep" choice. It finishes the reader and removes the tried book.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertTrue(reader.isFinishing());
        assertNull(BookShelf.getInstance().findBookBySerial("4_83013"));
    }

    @Test
    public void aChargedChapterOpensTheOrderScreenInsteadOfItsText() {
        // 雾城疑案: chapter 1 free, chapters 2 and 3 charged; no subscription
        NetReadBookActivity reader = read("10", "2050587").get();
        assertTrue(page(), page().length() > 0);
        // peekNextStartedActivity leaves the intent queued, so the loop stops at the first
        // activity started and the next line takes it.
        for (int taps = 0; shadowOf(reader).peekNextStartedActivity() == null && taps < 20; taps++)
            forward(reader);
        Intent order = shadowOf(reader).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The reader stays on the first chapter, and the charged chapter is never fetched.
        assertEquals(0, record().readPosition.chapterId);
        assertNotEquals(200, record().chapters.get(1).state);
    }

    @Test
    public void aConfirmedOrderForAShelfBookFetchesTheBoughtChapter() throws Exception {
        // 剑影长歌, a default shelf book (chapter 2 charged), opened from the shelf
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the default books have been added, so the lookup below finds this book.
        runUntil(() -> BookShelf.getInstance().findBookBySerial("10_1778713") != null);
        shown = Robolectric.buildActivity(NetReadBookActivity.class, NetReadBookActivity.createLocalIntent(app,
                BookShelf.getInstance().findBookBySerial("10_1778713"))).setup().get();
        runUntil(() -> page().length() > 0);
        for (int taps = 0; shadowOf(shown).peekNextStartedActivity() == null && taps < 20; taps++)
            forward(shown);
        Intent order = shadowOf(shown).getNextStartedActivity();
        // confirm builds the result data that a confirmed order would return for this order
        // intent.
        PayFlowServer server = new PayFlowServer(app);
        shadowOf(shown).receiveResult(order, Activity.RESULT_OK, server.confirm(order));
        // Waits until the CHAPTER request has been answered before stopping the server. The
        // recorded query is read afterwards.
        server.awaitAnswered("CHAPTER");
        server.stop();
        // The query is also the failure message, so a mismatch shows what was actually sent.
        assertTrue(server.query("CHAPTER"), server.query("CHAPTER").contains("c_id=50502"));
    }

    @Test
    public void aFailedRequestShowsTheRetryPageAndATapRepeatsIt() {
        BookDetailsActivity detail = BookDetailsActivityTest.open("10", "2228247");
        detail.findViewById(R.id.book_detail_read_button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The working address is saved so it can be restored before the retry.
        String server = SettingsStore.getInstance().getServerUrl(app);
        // The reader is built after this change, so its first request fails.
        SettingsStore.getInstance().setServerUrl(app, "http://127.0.0.1:1");
        NetReadBookActivity reader = Robolectric.buildActivity(NetReadBookActivity.class, intent).setup().get();
        shown = reader;
        View widget = reader.findViewById(R.id.pageWidget);
        // Waits for the widget's retryVisible flag, which is set when the request fails.
        runUntil(() -> (Boolean) ReflectionHelpers.getField(widget, "retryVisible"));

        // Restored before the tap, so the repeated request succeeds.
        SettingsStore.getInstance().setServerUrl(app, server);
        forward(reader);
        runUntil(() -> page().contains("警报响起的时候"));
        // A successful retry hides the retry page.
        assertFalse((Boolean) ReflectionHelpers.getField(widget, "retryVisible"));
    }

    @Test
    public void aBookWithNoChaptersOffersARetry() throws Exception {
        // This book has only header lines and no chapters.
        serveAlsoAndRegister("9_1099", "name=空书\nauthor=白石\nprice=0\n");
        BookDetailsActivity detail = BookDetailsActivityTest.open("9", "1099");
        detail.findViewById(R.id.book_detail_read_button).performClick();
        shown = Robolectric.buildActivity(NetReadBookActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        runUntil(() -> ReflectionHelpers.getField(shown.pageWidget, "retryVisible"));
    }
}
