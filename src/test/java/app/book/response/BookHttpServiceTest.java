/*
 * Runs BookHttpService against an in-process HTTP server on a free loopback port. Each test
 * registers canned replies by path, issues a request, and pumps the Robolectric main looper until
 * a Recorder sees onResult or onError. It then checks the parsed result, the callback thread and
 * the raw request the server logged. startServer points SettingsStore at the server before every
 * test, and stopServer shuts it down afterward.
 */
package app.book.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.device.SettingsStore;

/** BookHttpService's requests against a local server, through the HTTP library replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookHttpServiceTest {

    private HttpServer server;
    /** path -> {status, body} to reply; requests seen: path -> "METHOD query|body". */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /**
     * Both maps are concurrent because the server handler thread reads replies and writes seen
     * while the test thread uses them too.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    /** Records callbacks and whether they ran on the main thread. */
    private static final class Recorder implements AHttpListener {
        /**
         * Boxed ids stay null until the matching callback fires, which is what finished() checks.
         */
        Long resultId;
        Long errorId;
        /**
         * Starts as an empty Bundle, so assertNull on it shows that onError really passed null.
         */
        Bundle errorBundle = new Bundle();
        AHandledResult result;
        boolean offMainThread;

        private void checkThread() {
            // Accumulates with |=, so a single callback off the main thread keeps the flag true.
            offMainThread |= Thread.currentThread() != Looper.getMainLooper().getThread();
        }

        @Override
        public void onResult(long id, Bundle b, AHandledResult r) {
            checkThread();
            resultId = id;
            result = r;
        }

        @Override
        public void onError(long id, Bundle b) {
            checkThread();
            errorId = id;
            errorBundle = b;
        }

        boolean finished() {
            return resultId != null || errorId != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The chosen port is read back below to build the
        // server URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read before replying so posted forms can be logged. GET requests record
            // an empty body.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Stored per path, so a later request to the same path overwrites an earlier one. A
            // request without a query logs "null" before the '|'.
            seen.put(path, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|"
                    + new String(body, StandardCharsets.UTF_8));
            // Unregistered paths get a 404 with an empty body.
            Object[] reply = replies.getOrDefault(path, new Object[] {404, new byte[0]});
            byte[] out = (byte[]) reply[1];
            exchange.sendResponseHeaders((Integer) reply[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Points the stored server URL at this port so requests issued by the tests reach this
        // server. failuresReachOnError overrides it only for its last case.
        SettingsStore.getInstance().setServerUrl(app, "http://127.0.0.1:" + server.getAddress().getPort());
        BookHttpService.getInstance().setApplication(app);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String path, int status, String json) {
        // Paths get the /ReaderService prefix. Bodies are stored as UTF-8 bytes so the Chinese
        // test names round-trip.
        replies.put("/ReaderService" + path, new Object[] {status, json.getBytes(StandardCharsets.UTF_8)});
    }

    private static void await(Recorder r) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper each round so callbacks posted to it
        // get to run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!r.finished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no callback", r.finished());
    }

    @Test
    public void listReplyIsParsedAndDeliveredOnMainThread() throws Exception {
        reply("/BOOKLISTPAGE", 200, "{\"datastate\":\"1\",\"no\":1,\"total\":2,\"booklist\":["
                + "{\"b_id\":\"2175313\",\"b_url\":\"http://img/1.jpg\",\"rp_id\":\"10\",\"b_name\":\"书名\","
                + "\"b_author\":\"作者\",\"b_info\":\"简介\"}]}");
        Recorder r = new Recorder();
        BookHttpService.getInstance().requestBookListPage(r, "0", 1, "11111111111111111");
        // Checked straight after the call. A non-null resultId here would mean the reply was
        // delivered synchronously.
        assertNull("request() must return before the reply", r.resultId);
        await(r);

        // Callback ids are fixed per request kind: the book list page reports 54 here and in the
        // failure test.
        assertEquals(Long.valueOf(54), r.resultId);
        assertTrue(!r.offMainThread);
        BookListResult list = (BookListResult) r.result.mObj;
        assertTrue(list.isSuccess());
        assertEquals(2, list.total);
        assertEquals("2175313", list.books.get(0).bookId);
        assertEquals("10", list.books.get(0).rpId);
        assertEquals("书名", list.books.get(0).name);
        // The query's prefix and its paging part are checked separately; the parameters between
        // them are not asserted.
        assertTrue(seen.get("/ReaderService/BOOKLISTPAGE").startsWith("GET userid=&channel="));
        assertTrue(seen.get("/ReaderService/BOOKLISTPAGE").contains("&type=0&no=1&number=20"));
    }

    @Test
    public void registrationIsPostedAsForm() throws Exception {
        reply("/NEWREGIST", 200, "{\"datastate\":\"1\",\"userid\":\"77\"}");
        Recorder r = new Recorder();
        BookHttpService.requestRegister(RuntimeEnvironment.getApplication(), r, null, "phone",
                "480*800", "14", "op", "imei 1", "sim");
        await(r);

        assertEquals(Long.valueOf(1), r.resultId);
        assertTrue(!r.offMainThread);
        assertEquals("77", ((UserIdResult) r.result.mObj).userId);
        String request = seen.get("/ReaderService/NEWREGIST");
        assertTrue(request, request.startsWith("POST channel="));
        // The space in "imei 1" must arrive form-encoded as '+', and the empty number field must
        // still be present.
        assertTrue(request, request.contains("&number=&phone=phone&screen=480*800&sys=14&op=op&IMEI=imei+1&simSerialNumber=sim"));
        // The text after '|' is the request body, which must carry a key field; its value is not
        // checked.
        assertTrue(request, request.contains("|key="));
    }

    @Test
    public void failuresReachOnError() throws Exception {
        // a reply other than 200
        reply("/BOOKLISTPAGE", 500, "{}");
        Recorder r = new Recorder();
        BookHttpService.getInstance().requestBookListPage(r, "0", 1, "11111111111111111");
        await(r);
        assertEquals(Long.valueOf(54), r.errorId);
        // An error status reaches onError with a null Bundle, replacing the Recorder's empty
        // default.
        assertNull(r.errorBundle);
        assertNull(r.resultId);

        // a body the handler can't parse (its AHttpException)
        reply("/NEWCATEGORY", 200, "{\"datastate\":\"1\"}");
        r = new Recorder();
        BookHttpService.getInstance().requestCategories(r);
        await(r);
        // The categories request reports id 5, and its handler's failure is still delivered on the
        // main thread.
        assertEquals(Long.valueOf(5), r.errorId);
        assertTrue(!r.offMainThread);

        // no server at all
        SettingsStore.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        r = new Recorder();
        BookHttpService.getInstance().requestSortList(r);
        await(r);
        assertEquals(Long.valueOf(32), r.errorId);
    }
}
