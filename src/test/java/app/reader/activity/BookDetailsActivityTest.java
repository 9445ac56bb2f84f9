/*
 * Exercises BookDetailsActivity against StandInServer: a free and a charged book's details,
 * recommended tiles that open a nested detail, the read, add and order buttons, the contents list,
 * and a book the server refuses. The static prepare and open are shared with DownloadServiceTest:
 * prepare builds on a fresh folder the app state CBApp.onCreate would, and open launches the
 * screen and blocks until its name field is filled. Each test then clicks views and reads recorded
 * activity starts, toasts and the shelf through Robolectric shadows.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cache.BookDatabase;
import com.app.cache.BookShelf;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.book.response.BookHttpService;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.download.DownloadService;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookItem;
import qd.cb.R;
import qd.cb.testing.AppProcess;
import qd.cb.testing.StandInServer;

/** The book detail screen against the stand-in server: details, recommended tiles, the charged-book gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookDetailsActivityTest {
    /**
     * Root for the books folder and database that prepare places here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        prepare(tmp.getRoot());
    }

    /** What CBApp.onCreate sets up (image loader, books folder, shelf database, server), on a fresh folder. */
    public static void prepare(File root) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The image loader is a process-wide singleton that outlives a single test in the same
        // JVM, so its init is guarded to run once.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        BookHttpService.getInstance().setApplication(app);
        DeviceInfo.getInstance().application = app;
        // The app must be pointed at StandInServer before any screen fetches.
        StandInServer.pointAppAtServer(app);
        File books = new File(root, "books");
        books.mkdirs();
        // The trailing slash matters: DownloadServiceTest expects chapter paths to be this string
        // with a file name appended.
        DeviceInfo.getInstance().booksDir = books.getPath() + "/";
        // Set before the restart, so the rebuilt database helper opens the file in this test's
        // folder.
        BookDatabase.dbPath = new File(root, "cbbooks.db").getPath();
        // Rebuilds the shelf and database singletons, so nothing from an earlier test stays in
        // memory.
        AppProcess.restart();
        // binding DownloadService hands back its binder, as the system does
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    /** Opens the detail screen as the store lists do: a BookItem under "bookBaseData". */
    public static BookDetailsActivity open(String rpId, String bookId) {
        // Only the two ids are set; everything else the screen shows comes from the server.
        BookItem item = new BookItem();
        item.rpId = rpId;
        item.bookId = bookId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class);
        intent.putExtra("bookBaseData", item);
        // setup() runs create, start and resume, but the details arrive later through the main
        // looper.
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // An empty name means the fetch has not been applied yet; waiting here lets every caller
        // assert on fields straight away.
        runUntil(() -> text(activity, R.id.book_detail_name).length() > 0);
        return activity;
    }


    /**
     * Reads a view's current text by id; the view must be a TextView or the cast fails.
     */
    static String text(BookDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(BookDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void freeBookDetailsAndRecommendedTileOpenNestedDetail() {
        BookDetailsActivity activity = open("10", "2175313");
        assertEquals("山间小记", text(activity, R.id.book_detail_name));
        assertEquals("作者: 林远", text(activity, R.id.book_detail_author));
        assertEquals("类别: 散文", text(activity, R.id.book_detail_category));
        assertEquals("状态: 完结", text(activity, R.id.book_detail_status));
        // The word count is shown in ten-thousands with two decimals, so only the format is
        // checked, not a number tied to the server data.
        assertTrue(text(activity, R.id.book_detail_word_count).matches("字数: \\d+\\.\\d\\d万字"));
        assertTrue(text(activity, R.id.book_detail_intro).contains("一位护林员"));
        // free (b_buy "1"): the free tag downloads; read and add are for charged books
        assertTrue(shown(activity, R.id.book_detail_free_tag));
        // Hidden for a free book; the charged-book test below expects it shown.
        assertEquals(View.GONE, activity.findViewById(R.id.book_detail_download_button).getVisibility());
        assertTrue(shown(activity, R.id.book_detail_contents_button));

        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.book_detail_recommend_layout);
        // One tile per recommended book, three for this book on StandInServer.
        assertEquals(3, tiles.getChildCount());
        View tile = tiles.getChildAt(0);
        // The tile reuses the detail name id, so the lookup is scoped to the tile view, not the
        // activity.
        String tileName = ((TextView) tile.findViewById(R.id.book_detail_name)).getText().toString();
        tile.performClick();
        // the tile's book, in a detail nested in the same activity; back returns to the first
        runUntil(() -> text(activity, R.id.book_detail_name).equals(tileName));
        // Back must pop the nested detail and return to the first book, not finish the activity.
        activity.onBackPressed();
        runUntil(() -> text(activity, R.id.book_detail_name).equals("山间小记"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chargedBookReadsOnlineAndAddOpensOrderScreen() {
        BookDetailsActivity activity = open("10", "2050587");
        assertTrue(shown(activity, R.id.book_detail_download_button));
        activity.findViewById(R.id.book_detail_read_button).performClick();
        // Read starts NetReadBookActivity at once, so it is already the next recorded start
        // without any polling.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.reader.activity.NetReadBookActivity", read.getComponent().getClassName());
        assertEquals("2050587", ((BookDetail) read.getSerializableExtra("BOOK")).bookId);
        activity.findViewById(R.id.book_detail_download_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda keep the last polled start for the assertions after
        // the loop.
        ShadowActivity.IntentForResult[] order = new ShadowActivity.IntentForResult[1];
        // Polls until a start-for-result targets OrderActivity, consuming any other
        // started-for-result intent before it.
        runUntil(() -> (order[0] = shadow.getNextStartedActivityForResult()) != null
                && order[0].intent.getComponent().getClassName().equals(OrderActivity.class.getName()));
        // The same request code is expected from the contents screen's charged chapter below.
        assertEquals(19, order[0].requestCode);
        // Without a subscription the click leads to ordering and puts nothing on the shelf.
        assertNull(BookShelf.getInstance().findBookBySerial("10_2050587"));
    }

    @Test
    public void subscriberAddsChargedBookToShelfOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // An active month subscription: flag "1" and an end time one day (86400000 ms) ahead, so
        // the add button saves instead of ordering.
        SettingsStore.getInstance().setMonth(app, "1");
        SettingsStore.getInstance().setMonthTime(app, System.currentTimeMillis() + 86400000L);
        BookDetailsActivity activity = open("10", "2050587");
        activity.findViewById(R.id.book_detail_download_button).performClick();
        assertEquals(app.getString(R.string.warning_book_added), ShadowToast.getTextOfLatestToast());
        assertEquals("雾城疑案", BookShelf.getInstance().findBookBySerial("10_2050587").name);
        // A second click must be refused with the book-exists toast and leave a single shelf
        // entry.
        activity.findViewById(R.id.book_detail_download_button).performClick();
        assertEquals(app.getString(R.string.warning_book_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BookShelf.getInstance().allBooks.size());
        // A subscriber is never sent to the order screen.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void confirmedOrderForABookOnTheShelfKeepsOneEntry() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // the shelf's default books, 剑影长歌 among them
        // Waits for all five default books, so the order below is for a book already on the shelf.
        runUntil(() -> BookShelf.getInstance().allBooks.size() == 5);
        BookDetailsActivity activity = open("10", "1778713");
        activity.findViewById(R.id.book_detail_download_button).performClick();
        ShadowActivity.IntentForResult[] order = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (order[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && order[0].intent.getComponent().getClassName().equals(OrderActivity.class.getName()));
        // PayFlowServer answers the order intent with a confirmed result, which is fed back to the
        // detail screen as OrderActivity's result.
        PayFlowServer server = new PayFlowServer(RuntimeEnvironment.getApplication());
        shadowOf(activity).receiveResult(order[0].intent, Activity.RESULT_OK, server.confirm(order[0].intent));
        server.stop();
        // The confirmed order must not add a second entry for the same book.
        assertEquals(5, BookShelf.getInstance().allBooks.size());
    }

    @Test
    public void contentsOpenReaderAtChapterAndOrderForChargedChapter() {
        BookDetailsActivity detail = open("10", "2050587");
        detail.findViewById(R.id.book_detail_contents_button).performClick();
        // The contents screen is built from the intent the detail screen recorded, as the system
        // would start it.
        BookContents2Activity contents = Robolectric.buildActivity(BookContents2Activity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = (ListView) contents.findViewById(R.id.tagList);
        // The footer counts as an adapter item, hence 3 + 1 for three chapters.
        runUntil(() -> list.getAdapter().getCount() == 3 + 1); // chapters and the list footer
        // The free chapter opens the reader at CHAPTER_ID 0.
        shadowOf(list).performItemClick(0); // free chapter
        Intent read = shadowOf(contents).getNextStartedActivity();
        assertEquals("app.reader.activity.NetReadBookActivity", read.getComponent().getClassName());
        assertEquals(0, read.getIntExtra("CHAPTER_ID", -1));
        shadowOf(list).performItemClick(1); // charged chapter, no subscription
        // The charged chapter leads to OrderActivity with request code 19, as from the detail
        // screen.
        ShadowActivity.IntentForResult order = shadowOf(contents).getNextStartedActivityForResult();
        assertEquals(OrderActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(19, order.requestCode);
    }

    @Test
    public void aBookTheServerRefusesEndsItsProgressWithANotice() {
        BookItem item = new BookItem();
        item.rpId = "10";
        item.bookId = "1"; // no such book on the stand-in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("bookBaseData", item);
        // Built without open(), which would wait for a name this book never gets.
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // The progress wrapper going away marks the end of the failed load; the toast is read only
        // after it.
        runUntil(() -> activity.findViewById(R.id.progressWrap).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.warning_network_unstable), ShadowToast.getTextOfLatestToast());
    }
}
