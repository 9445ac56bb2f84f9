/*
 * Opens the bookstore's category, rank, topic and search screens under Robolectric against the
 * server from StandInServer.url(). It checks what their lists show, that paging adds only new
 * books, and which book each tap passes on to BookDetailsActivity. open() builds a screen with its
 * input object under the bookBaseData extra, runUntil waits for loads to land, title() reads a row
 * from both the adapter item and the drawn view, and next() checks the intent a tap started. Two
 * tests point the app at a port where nothing answers, or at a local server whose every reply has
 * datastate 0.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.SettingsStore;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookMeta;
import app.netbook.sync.ChapterDetail;
import app.netbook.sync.SortInfo;
import app.view.PullToRefreshListView;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** Category, rank, topic and search screens of the bookstore against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreListScreensTest {

    @Before
    public void setUp() {
        // Every test starts from the working server; the failure tests switch away from it later.
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), StandInServer.url());
    }

    private static <T extends Activity> T open(Class<T> screen, Serializable data) {
        // Each list screen gets its input under this key, and the same key carries the tapped book
        // on to the details screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bookBaseData", data);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The position counts header rows. The row view is built fresh by the adapter with no view to
     * reuse, so the check is on the text actually drawn for that item.
     */
    private static String title(ListView list, int position) {
        BookItem book = (BookItem) list.getItemAtPosition(position);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(book.name, ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        return book.name;
    }

    /** Loads the next page through the list's footer and checks that no book came twice. */
    private static void loadMoreUntil(PullToRefreshListView list, int first, int all) {
        // Counts leave out header and footer rows. For a category, first 10 and all 18 mean one
        // page of ten, then a footer tap that brings the other eight.
        runUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == first);
        list.footerView.performClick();
        runUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == all);
        // A set of ids catches a book the second page repeated: 18 rows with one repeat give a set
        // of only 17.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < all; i++) {
            ids.add(((BookItem) list.getItemAtPosition(list.getHeaderViewsCount() + i)).bookId);
        }
        assertEquals(all, ids.size());
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Robolectric hands out each started intent once, so a second call would return the next
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void categoryListPagesAndResortsByPopularity() {
        SortInfo category = new SortInfo();
        category.sortId = "401";
        category.sortName = "小品";
        BookCategoryDetailActivity screen = open(BookCategoryDetailActivity.class, category);
        assertEquals("小品", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        PullToRefreshListView list = screen.findViewById(R.id.books);
        loadMoreUntil(list, 10, 18);
        assertEquals("短篇十八", title(list, 0));

        screen.findViewById(R.id.menuButton).performClick();
        // The menu button opens a PopupWindow, and the application shadow keeps the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.book_action_second_label).performClick();
        // The second label stores sort "1" right away, before the list reloads.
        assertEquals("1", SettingsStore.getInstance().getSort(screen));
        // Waits until the popup is closed and the list holds ten books again under a new first
        // title, so the resort replaced the pages instead of adding to them.
        runUntil(() -> !popup.isShowing() && list.getCount() - list.getFooterViewsCount() == 10
                && "短篇一".equals(((BookItem) list.getItemAtPosition(0)).name));

        list.performItemClick(null, 0, 0);
        // Clicking list position 0 must start the details screen with book 1001, the first book
        // after the resort.
        assertEquals("1001", ((BookItem) next(screen, BookDetailsActivity.class).getSerializableExtra("bookBaseData")).bookId);
    }

    @Test
    public void aCategoryThatCouldNotLoadShowsItsBooksAfterRetry() {
        // Nothing answers on port 1, so the first load fails and the screen shows its retry
        // button.
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        SortInfo category = new SortInfo();
        category.sortId = "201";
        category.sortName = "科幻";
        BookCategoryDetailActivity screen = open(BookCategoryDetailActivity.class, category);
        // The retry button is looked up each round, since it appears only after the failure.
        runUntil(() -> screen.findViewById(R.id.retryButton) != null);
        PullToRefreshListView list = screen.findViewById(R.id.books);
        assertEquals(View.GONE, list.getVisibility());

        // The working server is set back before the tap, so the retry is the first load that can
        // succeed.
        SettingsStore.getInstance().setServerUrl(screen, StandInServer.url());
        screen.findViewById(R.id.retryButton).performClick();
        runUntil(() -> list.getCount() - list.getFooterViewsCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("星河旅人", title(list, 0));
    }

    @Test
    public void rankListShowsTheMenuNameAndPagesWithoutRepeats() {
        // The rank screen takes its input from these fields; the author text is what its header
        // shows.
        BookMeta menu = new BookMeta();
        menu.setTitle("11");
        menu.setAuthor("人气榜");
        BookRankDetailActivity screen = open(BookRankDetailActivity.class, menu);
        assertEquals("人气榜", ((TextView) screen.findViewById(R.id.btext)).getText().toString());
        PullToRefreshListView list = screen.findViewById(R.id.book_listrank_list);
        // Twenty books on the first page, three more after the footer tap.
        loadMoreUntil(list, 20, 23);
        assertEquals("雾城疑案", title(list, 0));
        list.performItemClick(null, 1, 1);
        assertEquals("1778713", ((BookItem) next(screen, BookDetailsActivity.class).getSerializableExtra("bookBaseData")).bookId);
    }

    @Test
    public void topicShowsItsHeadingAndBooksAndLoadsMore() {
        ChapterDetail poster = new ChapterDetail();
        poster.setBookName("2");
        poster.setUpdateTime("900");
        poster.setContent("林远作品集");
        // The book id field holds the URL of an image on the server.
        poster.setBookId(StandInServer.url() + "/ReaderService/img/poster_topic.png");
        BookTopicActivity screen = open(BookTopicActivity.class, poster);
        assertEquals("林远作品集", ((TextView) screen.findViewById(R.id.book_view_header_book_name)).getText().toString());
        PullToRefreshListView list = screen.findViewById(R.id.activity_section_book_listview);
        loadMoreUntil(list, 10, 12);
        assertEquals("山间小记", title(list, 1));
        list.performItemClick(null, 2, 2);
        assertEquals("83013", ((BookItem) next(screen, BookDetailsActivity.class).getSerializableExtra("bookBaseData")).bookId);
    }

    @Test
    public void searchByHotWordOrTypedWordListsTheMatches() {
        // Built without an intent; the hot words load by themselves once the screen is set up.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        runUntil(() -> screen.findViewById(R.id.hotwords).getVisibility() == View.VISIBLE);
        TextView hotWord = screen.findViewById(R.id.hotword_01);
        assertEquals("林远", hotWord.getText().toString());
        hotWord.performClick();
        // The result count view is looked up each round, since it exists only once results have
        // arrived; the hot word matches two books.
        runUntil(() -> screen.findViewById(R.id.txtsearchnum) != null
                && "2".equals(((TextView) screen.findViewById(R.id.txtsearchnum)).getText().toString()));
        ListView results = screen.findViewById(R.id.list_searchresult);
        assertEquals("山间小记", title(results, 0));
        assertEquals("古镇茶话", title(results, 1));

        EditText input = screen.findViewById(R.id.edtext_search);
        shadowOf(screen).setCurrentFocus(input);
        input.setText("雾城");
        // The keyboard's search action on the focused field starts a search for the typed word,
        // just as tapping a hot word does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runUntil(() -> "1".equals(((TextView) screen.findViewById(R.id.txtsearchnum)).getText().toString()));
        assertEquals("雾城", ((TextView) screen.findViewById(R.id.txt_searchkeyword)).getText().toString());
        // results is the same ListView, now holding the single match.
        results.performItemClick(null, 0, 0);
        assertEquals("2050587", ((BookItem) next(screen, BookDetailsActivity.class).getSerializableExtra("bookBaseData")).bookId);
    }

    @Test
    public void anEmptyWordIsNotSearched() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        runUntil(() -> screen.findViewById(R.id.hotwords).getVisibility() == View.VISIBLE);
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.edtext_search));
        // With nothing typed, the tap must leave the loading layout hidden.
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.loadinglayout).getVisibility());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After 20 idle rounds, the viewstubinclude view can still be found in the screen.
        assertNotNull(screen.findViewById(R.id.viewstubinclude));
    }

    @Test
    public void aResortThatFailsKeepsTheListAndItsLoadingFooterStartsNoSecondLoad() throws Exception {
        // Records each path the failing server is asked for; its handler threads append while the
        // test thread reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Every path gets the same 200 reply with datastate 0, which the test treats as a
            // failed load.
            byte[] unsuccessful = "{\"datastate\":\"0\"}".getBytes();
            ex.sendResponseHeaders(200, unsuccessful.length);
            ex.getResponseBody().write(unsuccessful);
            // Closing the exchange ends the reply and also closes its response body.
            ex.close();
        });
        refusing.start();
        try {
            SortInfo category = new SortInfo();
            category.sortId = "401";
            category.sortName = "小品";
            BookCategoryDetailActivity screen = open(BookCategoryDetailActivity.class, category);
            PullToRefreshListView list = screen.findViewById(R.id.books);
            // The first page loads from the working server before the switch.
            runUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);

            // Switched after the first page, so only the resort reaches the failing server.
            SettingsStore.getInstance().setServerUrl(screen, "http://127.0.0.1:" + refusing.getAddress().getPort());
            screen.findViewById(R.id.menuButton).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.book_action_second_label).performClick();
            // a tap on the footer, which shows the re-sort loading
            list.footerView.performClick();
            // Waits for the resort's loading view to hide.
            runUntil(() -> screen.loadingView.getVisibility() == View.GONE);
            // Still ten rows under the old first title, and exactly one request: the footer tap
            // during the resort sent none.
            assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertEquals("短篇十八", title(list, 0));
            assertEquals(List.of("/ReaderService/CATEGORYBOOK"), asked);
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            refusing.stop(0);
        }
    }
}
