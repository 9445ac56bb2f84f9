/*
 * Drives the store tab of MainActivity under Robolectric. Each test points SettingsStore at a
 * server: StandInServer, an edited copy of its data, an unreachable URL, or a local HttpServer
 * that refuses lists. It then opens the tab, waits with runUntil until the pages' adapters reach
 * the expected counts, and clicks rows, posters and buttons, reading back each Intent the store
 * started. setUp must run before openStore so every new MainActivity reads the URL, and openStore
 * must set the store field before the helpers that use it.
 */
package bookstore;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.SettingsStore;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookMeta;
import app.netbook.sync.CacheDao;
import app.netbook.sync.ChapterDetail;
import app.netbook.sync.SortInfo;
import app.reader.activity.MainActivity;
import app.view.PullToRefreshListView;
import bookstore.activity.fragment.BookStoreFragmentActivity;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** The bookstore tab's four pages, hosted in BookStoreFragmentActivity's ViewPager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BookStoreFragmentActivity store;

    @Before
    public void setUp() {
        // Sets the default for each test, so the activities opened later ask StandInServer unless
        // a test sets another URL after this.
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), StandInServer.url());
    }

    /** The store tab of the main tabs (its parent plays the page transitions). */
    private BookStoreFragmentActivity openStore() {
        // setup() takes the activity through create, start and resume so its tab host exists. Tab
        // 1 is the store, and getCurrentActivity returns the child activity the tab host made for
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(1);
        BookStoreFragmentActivity tab = (BookStoreFragmentActivity) main.getCurrentActivity();
        // the pager makes its pages when it is first laid out
        runUntil(() -> ((ViewPager) tab.findViewById(R.id.book_store_viewpager)).getChildCount() > 0);
        return tab;
    }


    /**
     * A list with no adapter yet counts as empty, so runUntil conditions can be polled before the
     * page has made its adapter.
     */
    private static int count(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a == null ? 0 : a.getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> screen) {
        // Robolectric hands out started Intents in order, one per call, so each click checked here
        // must be followed by exactly one call to this method.
        Intent next = shadowOf(store).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the page's tab in the store's header. */
    private void showPage(int page) {
        // Indexed by page number, so this order must match the pager's page order. The idle lets
        // the click's posted work run before the current item is checked.
        int[] tabs = {R.id.book_store_tab_bang, R.id.book_store_tab_shoufei, R.id.book_store_tab_fenlei, R.id.book_store_tab_mianfei};
        store.findViewById(tabs[page]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, ((ViewPager) store.findViewById(R.id.book_store_viewpager)).getCurrentItem());
    }

    @Test
    public void recommendPageShowsPostersAndEightBooksPerMenuAndKeepsThemForTheDay() {
        store = openStore();
        ListView list = store.findViewById(R.id.book_recommend_list);
        AdapterView<?> gallery = store.findViewById(R.id.book_recommend_gallery);
        // header + 3 menus of (header row + 8 books)
        runUntil(() -> count(list) == 1 + 3 * 9 && count(gallery) == 3);
        // One indicator child for each of the three gallery posters.
        assertEquals(3, ((android.view.ViewGroup) store.findViewById(R.id.gallery_indicator)).getChildCount());
        ListView rows = list;
        assertEquals("新书推荐", text(rows.getAdapter().getView(1, null, rows), R.id.title));
        View book = rows.getAdapter().getView(2, null, rows);
        assertEquals("星河旅人", text(book, R.id.almanac_book_club_detail_book_name));
        assertEquals("苏晚", text(book, R.id.almanac_book_club_detail_book_desc));

        // Position 1 is the first menu's header row, which opens BookRankDetailActivity with that
        // menu's BookMeta. Position 11 is 2 + 9, the first book of the second menu, because each
        // menu takes 9 rows after the list header.
        list.performItemClick(null, 1, 1);
        assertEquals("1", ((BookMeta) next(app.reader.activity.BookRankDetailActivity.class)
                .getSerializableExtra("bookBaseData")).getTitle());
        list.performItemClick(null, 2 + 9, 11);
        assertEquals("2228247", ((BookItem) next(app.reader.activity.BookDetailsActivity.class)
                .getSerializableExtra("bookBaseData")).bookId);
        // The three posters open three different screens: a book with its rpId and bookId,
        // MonthlyUniPayActivity, and a topic whose ChapterDetail carries the poster's data.
        gallery.performItemClick(null, 0, 0);
        BookItem poster = (BookItem) next(app.reader.activity.BookDetailsActivity.class).getSerializableExtra("bookBaseData");
        assertEquals("10_2050587", poster.rpId + "_" + poster.bookId);
        gallery.performItemClick(null, 1, 1);
        next(app.reader.activity.MonthlyUniPayActivity.class);
        gallery.performItemClick(null, 2, 2);
        assertEquals("900", ((ChapterDetail) next(app.reader.activity.BookTopicActivity.class)
                .getSerializableExtra("bookBaseData")).getUpdateTime());

        // a second visit the same day is served from the cache, before any reply could arrive
        store = openStore();
        assertEquals(1 + 3 * 9, count(store.findViewById(R.id.book_recommend_list)));
    }

    @Test
    public void bookListPageLoadsTheNextPageFromItsFooter() {
        store = openStore();
        showPage(1);
        PullToRefreshListView list = store.findViewById(R.id.common_listview);
        // Page 1 shows 20 books plus the footer row. A footer click asks for the next page and
        // brings the total to 23 books, after which the footer is gone.
        runUntil(() -> count(list) == 20 + 1);
        list.footerView.performClick();
        runUntil(() -> count(list) == 23 + 1);
        // Counting distinct ids proves the second page was appended, not mixed with repeats of the
        // first.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 23; i++) {
            ids.add(((BookItem) list.getItemAtPosition(i)).bookId);
        }
        assertEquals(23, ids.size());
        assertEquals(View.GONE, list.footerView.getVisibility());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雾城疑案", text(row, R.id.book_title));
        assertEquals("陈默", text(row, R.id.book_author));
        list.performItemClick(row, 0, 0);
        assertEquals("2050587", ((BookItem) next(app.reader.activity.BookDetailsActivity.class)
                .getSerializableExtra("bookBaseData")).bookId);
    }

    @Test
    public void aPageThatCouldNotLoadRetriesFromItsErrorView() {
        // With the server unreachable, page 1's first load fails and the page swaps its list for
        // an error view. The search button still opens SearchActivity.
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        store = openStore();
        store.findViewById(R.id.book_store_search).performClick();
        next(app.reader.activity.SearchActivity.class);
        showPage(1);
        PullToRefreshListView list = store.findViewById(R.id.common_listview);
        // The retry button is found through the list's parent because the error view sits beside
        // the list, not inside it.
        View page = (View) list.getParent();
        runUntil(() -> page.findViewById(R.id.retry_button) != null);
        assertEquals(View.GONE, list.getVisibility());

        // Pointing back at StandInServer before the tap lets the retry succeed: the retry's
        // container is hidden and the list is shown again.
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), StandInServer.url());
        page.findViewById(R.id.retry_button).performClick();
        runUntil(() -> count(list) == 20 + 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ((View) page.findViewById(R.id.retry_button).getParent()).getVisibility());
    }

    @Test
    public void classifyPageOpensCategoriesFromSubCategoriesAndPosters() {
        store = openStore();
        showPage(2);
        ListView list = store.findViewById(R.id.book_classify_list);
        // One header row plus four categories. The poster waits on its own condition, since the
        // list count says nothing about its image.
        runUntil(() -> count(list) == 1 + 4);
        ImageView poster = store.findViewById(R.id.bookcate_ad_item1);
        runUntil(() -> poster.getDrawable() != null);

        View shortStories = null;
        // Scans rows 1 to 4, past the header, for the category by title rather than assuming its
        // position.
        for (int i = 1; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.group_title).equals("短篇")) {
                shortStories = row;
            }
        }
        assertNotNull(shortStories);
        TextView sub = shortStories.findViewById(R.id.desc_left);
        assertEquals("小品", sub.getText().toString());
        // A sub-category click opens BookCategoryDetailActivity with that sub-category's SortInfo.
        // The poster below opens another category the same way.
        sub.performClick();
        SortInfo category = (SortInfo) next(app.reader.activity.BookCategoryDetailActivity.class)
                .getSerializableExtra("bookBaseData");
        assertEquals("401", category.sortId);
        assertEquals("小品", category.sortName);

        poster.performClick();
        category = (SortInfo) next(app.reader.activity.BookCategoryDetailActivity.class).getSerializableExtra("bookBaseData");
        assertEquals("201", category.sortId);
        assertEquals("科幻", category.sortName);
    }

    @Test
    public void rankPageOpensRankListsFromTabsAndButtons() {
        store = openStore();
        showPage(3);
        ListView list = store.findViewById(R.id.book_sort_list);
        // Rank menus sit two per row, so a header plus two rows holds three menus.
        runUntil(() -> count(list) == 1 + 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("免费好书", text(row, R.id.bookSort_ListButton_1));
        assertEquals("悬疑推理", text(row, R.id.bookSort_ListButton_2));
        // an odd last menu shares its row with an empty, hidden button
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("短篇精选", text(last, R.id.bookSort_ListButton_1));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.bookSort_ListButton_2).getVisibility());

        // The button's BookMeta carries the menu id as its title and the menu name as its author.
        // A header tab opens its own list in the same way.
        row.findViewById(R.id.bookSort_ListButton_2).performClick();
        BookMeta menu = (BookMeta) next(app.reader.activity.BookRankDetailActivity.class).getSerializableExtra("bookBaseData");
        assertEquals("16", menu.getTitle());
        assertEquals("悬疑推理", menu.getAuthor());
        store.findViewById(R.id.sort_tab_textView1).performClick();
        menu = (BookMeta) next(app.reader.activity.BookRankDetailActivity.class).getSerializableExtra("bookBaseData");
        assertEquals("11", menu.getTitle());
    }

    @Test
    public void aPosterTappedBeforeThePostersCameOpensNothing() {
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        store = openStore();
        showPage(2);
        View page = (View) store.findViewById(R.id.book_classify_list).getParent();
        runUntil(() -> page.findViewById(R.id.retry_button) != null);
        // the retry shows the list again while both requests are out; no poster has come
        page.findViewById(R.id.retry_button).performClick();
        // Both requests failed and the retry's replies have not come, so there is no poster data
        // and the tap must start nothing.
        store.findViewById(R.id.bookcate_ad_item1).performClick();
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    /** A copy of the stand-in's shipped data, for a test's own stand-in (StandInServer.start). */
    private Path dataCopy() throws Exception {
        return StandInServer.copyData(tmp.newFolder("data").toPath());
    }

    @Test
    public void aCategoryOfSevenSubCategoriesShowsThemAllWhileTheListScrolls() throws Exception {
        // a category of seven (three lines) and four of one, so that the list scrolls
        StringBuilder more = new StringBuilder("c\t9\t合集\t-\n");
        for (int i = 1; i <= 7; i++)
            more.append("s\t9").append(i).append("\t合集").append(i).append("\t-\n");
        for (int i = 5; i < 9; i++)
            more.append("c\t").append(i).append("\t类").append(i).append("\t-\ns\t").append(i).append("01\t子").append(i).append("\t-\n");
        Path data = dataCopy();
        // APPEND keeps the shipped four categories, so the list ends with 1 + 4 + 5 = 1 + 9 rows.
        Files.writeString(data.resolve("categories.txt"), more, StandardOpenOption.APPEND);
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), StandInServer.start(data.toString()));
        store = openStore();
        showPage(2);
        ListView list = store.findViewById(R.id.book_classify_list);
        runUntil(() -> count(list) == 1 + 9);
        // scrolled down row by row and back to the top
        for (int i = 1; i <= 9; i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i <= 9; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.group_title).equals("合集")) {
                // Three sub-categories fill a line, so seven make lines of 3, 3 and 1, and the
                // seventh is the first cell of line index 2 in group_container.
                TextView seventh = ((android.view.ViewGroup) row.findViewById(R.id.group_container)).getChildAt(2).findViewById(R.id.desc_left);
                assertEquals("合集7", seventh.getText().toString());
                seventh.performClick();
                assertEquals("97", ((SortInfo) next(app.reader.activity.BookCategoryDetailActivity.class)
                        .getSerializableExtra("bookBaseData")).sortId);
                return;
            }
        }
        throw new AssertionError("no row 合集");
    }

    @Test
    public void aMenuOfFewerThanEightBooksKeepsTheNextMenusRowsInPlace() throws Exception {
        Path data = dataCopy(), lists = data.resolve("lists.txt");
        // The regex keeps only the first five comma-separated fields of list 2's line, so that
        // menu has five books instead of eight.
        Files.writeString(lists, Files.readString(lists).replaceFirst("\n2\t(([^,]*,){4}[^,]*),.*", "\n2\t$1"));
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), StandInServer.start(data.toString()));
        CacheDao.clearRecommendMenus(RuntimeEnvironment.getApplication()); // nothing kept from a visit today
        store = openStore();
        ListView list = store.findViewById(R.id.book_recommend_list);
        // header + menu 1 (8 books) + menu 2 (5 books) + menu 3 (8 books)
        runUntil(() -> count(list) == 1 + 9 + 6 + 9);
        // Row 1 + 9 + 6 is the third menu's header and the next row is its first book. Position 1
        // + 9 + 5 is the last of menu 2's five books, id 1002.
        assertEquals("完本佳作", text(list.getAdapter().getView(1 + 9 + 6, null, list), R.id.title));
        assertEquals("山间小记", text(list.getAdapter().getView(1 + 9 + 6 + 1, null, list), R.id.almanac_book_club_detail_book_name));
        list.performItemClick(null, 1 + 9 + 6, 0);
        assertEquals("3", ((BookMeta) next(app.reader.activity.BookRankDetailActivity.class)
                .getSerializableExtra("bookBaseData")).getTitle());
        list.performItemClick(null, 1 + 9 + 5, 0);
        assertEquals("1002", ((BookItem) next(app.reader.activity.BookDetailsActivity.class)
                .getSerializableExtra("bookBaseData")).bookId);
    }

    /** The retry button of a page, once the page shows it. */
    private View retryOn(int page) {
        // The list ids are indexed by page as in showPage. Page 3 uses its own retry id.
        int list = new int[] {R.id.book_recommend_list, R.id.common_listview, R.id.book_classify_list, R.id.book_sort_list}[page];
        int id = page == 3 ? R.id.book_network_error_retry : R.id.retry_button;
        // A one-element array lets the lambda hand back the view it found. isShown needs every
        // ancestor visible too, so a retry on a page not being shown does not count.
        View[] retry = new View[1];
        runUntil(() -> (retry[0] = ((View) store.findViewById(list).getParent()).findViewById(id)) != null && retry[0].isShown());
        return retry[0];
    }

    @Test
    public void pagesMadeAgainAfterAnErrorShowTheirRetryAgain() {
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        CacheDao.clearRecommendMenus(RuntimeEnvironment.getApplication()); // nothing kept from a visit today
        store = openStore();
        ViewPager pager = store.findViewById(R.id.book_store_viewpager);
        // Holds each page's retry view from the earlier round, so assertNotSame proves the page
        // was made again, not kept.
        View[] seen = new View[4];
        // settled on page 3 the pager drops pages 0 and 1, settled on page 0 pages 2 and 3; each
        // page made again shows a retry of its own
        for (int i = 0; i < 4; i++) {
            // i % 2 * 3 alternates 0, 3, 0, 3. The inner loop checks pages 0 and 1 on even rounds
            // and pages 2 and 3 on odd ones.
            pager.setCurrentItem(i % 2 * 3, false);
            for (int page = i % 2 * 2; page < i % 2 * 2 + 2; page++) {
                View retry = retryOn(page);
                assertNotSame(seen[page], retry);
                seen[page] = retry;
            }
        }
    }

    @Test
    public void pagesWhoseListTheServerRefusesOfferRetry() throws Exception {
        // Port 0 binds any free port. Every path answers 200 with datastate "0", and every page
        // must answer that with its retry.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"datastate\":\"0\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + refusing.getAddress().getPort());
        CacheDao.clearRecommendMenus(RuntimeEnvironment.getApplication()); // nothing kept from a visit today
        store = openStore();
        showPage(3);
        for (int page = 0; page < 4; page++)
            retryOn(page);
        refusing.stop(0);
    }

    @Test
    public void storeListsAskedForTwiceShowEachEntryOnce() {
        store = openStore();
        store.findViewById(R.id.book_store_tab_mianfei).performClick();
        // the store tab left and shown again before the lists came: they are asked for again
        TabActivity main = (TabActivity) store.getParent();
        main.getTabHost().setCurrentTab(0);
        main.getTabHost().setCurrentTab(1);
        ListView list = store.findViewById(R.id.book_sort_list), categories = store.findViewById(R.id.book_classify_list);
        runUntil(() -> count(list) == 1 + 2 && count(categories) == 1 + 4);
        // The sleep and idle give the repeated requests' replies time to arrive and be posted, so
        // a doubled list would show here.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + 2, count(list));
        // each category of up to three sub-categories keeps one line of them
        for (int i = 1; i < 5; i++)
            assertEquals(1, ((android.view.ViewGroup) categories.getAdapter().getView(i, null, categories).findViewById(R.id.group_container)).getChildCount());
    }
}
