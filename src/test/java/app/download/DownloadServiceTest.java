/*
 * Drives a whole-book download under Robolectric: the detail screen's free tag records a service
 * start, the test replays that intent into a hand-built DownloadService and waits for the download
 * broadcast before checking the shelf and the chapter files on disk. Setup reuses
 * BookDetailsActivityTest.prepare, so each test gets a fresh books folder, a fresh database and
 * rebuilt shelf singletons. The other two tests, a refused zip and a restart with no intent, must
 * both end with the service stopped by itself and no active URLs.
 */
package app.download;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceInfo;
import app.reader.activity.BookDetailsActivity;
import app.reader.activity.BookDetailsActivityTest;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/** Whole-book download: the detail screen's free tag starts DownloadService, which saves the book and its chapters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServiceTest {
    /**
     * Fresh per test; prepare puts the books folder and the shelf database under its root, so no
     * download outlives its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application whose shadow records the service starts and broadcasts the tests wait on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BookDetailsActivityTest.prepare(tmp.getRoot());
    }

    /**
     * Returns the first recorded service start carrying a "book_url" extra, or null while there is
     * none; the filter skips any other service started while the screen loads.
     */
    private Intent started() {
        return shadowOf(app).getAllStartedServices().stream().filter(i -> i.hasExtra("book_url")).findFirst().orElse(null);
    }

    @Test
    public void freeBookDownloadsToShelfWithChaptersOnDisk() throws Exception {
        BookDetailsActivity activity = BookDetailsActivityTest.open("10", "2175313");
        activity.findViewById(R.id.book_detail_free_tag).performClick();
        // The click reaches the service start only after main-looper work, so the test polls
        // instead of reading the intent at once.
        runUntil(() -> started() != null);
        Intent start = started();
        assertEquals("10_2175313", start.getStringExtra("book_serial"));
        assertEquals("山间小记", start.getStringExtra("book_name"));

        // Robolectric records started services without running them, so the recorded intent is
        // handed to a controller and the download runs with exactly the extras the screen put in.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start);
        service.create().startCommand(0, 1);
        // The download broadcast marks the end of the save, and waiting on it is what makes the
        // shelf checks below deterministic.
        runUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "qd.cb.action.downloadbook".equals(i.getAction())));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // First the in-memory shelf, as the running process sees it right after the download.
        BookRecord book = BookShelf.getInstance().findBookBySerial("10_2175313");
        assertEquals("山间小记", book.name);
        // as after a restart: the saved rows
        BookShelf.getInstance().loadBooks(app, "book_local_state != -1", "book_lasttime desc");
        book = BookShelf.getInstance().findBookBySerial("10_2175313");
        // The book has three chapters on StandInServer, and each must come back from the database
        // with state 200 and a path.
        assertEquals(3, book.chapterSize);
        BookShelf.loadChapters(app, book);
        assertEquals(3, book.chapters.size());
        Chapter first = book.chapters.get(0);
        assertEquals("第一章 晨雾", first.name);
        assertEquals(200, first.state);
        // the name online reading gives a chapter file, so both kinds of chapters sit side by side
        assertEquals(DeviceInfo.getInstance().booksDir + "10_2175313_50101.sbn", first.path);
        // Every chapter file must exist on disk, not only the first.
        for (Chapter c : book.chapters)
            assertTrue(c.path, new File(c.path).isFile());
        assertTrue(new String(Files.readAllBytes(new File(first.path).toPath()), StandardCharsets.UTF_8)
                .length() > 0);

        // downloaded again, the book keeps one copy of each chapter
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 2);
        // The first broadcast stays in the shadow's list, so the second run is detected by the
        // count reaching 2.
        runUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "qd.cb.action.downloadbook".equals(i.getAction())).count() == 2);
        // Reloading from the database shows whether duplicate rows were written, which the
        // in-memory list alone could hide.
        BookShelf.loadChapters(app, book);
        assertEquals(3, book.chapters.size());
    }

    @Test
    public void refusedZipStopsWithErrorAndSavesNothing() {
        // Built by hand with the same three extras the detail screen puts in, aimed at a zip
        // StandInServer refuses.
        Intent start = new Intent(app, DownloadService.class);
        start.putExtra("book_url", StandInServer.url() + "/ReaderService/zip/10_2050587.zip"); // charged: 404
        start.putExtra("book_serial", "10_2050587");
        start.putExtra("book_name", "雾城疑案");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start);
        service.create().startCommand(0, 1);
        // A failed download gives no broadcast to wait on, so the service stopping itself is the
        // signal awaited.
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the shelf, and the refused URL must also be gone from the active set.
        assertNull(BookShelf.getInstance().findBookBySerial("10_2050587"));
        assertTrue(service.get().getActiveUrls().isEmpty());
    }

    @Test
    public void stickyRestartWithNoIntentStopsItself() {
        // Only create() runs through the controller; onStartCommand is then called directly so a
        // null intent can be passed.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(null, 0, 1); // as the system restarts it after killing the process
        // With no intent there is nothing to download, so the service must stop rather than stay
        // running.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.getActiveUrls().isEmpty());
    }
}
