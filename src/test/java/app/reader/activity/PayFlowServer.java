/*
 * Runs an HTTP server on a free local port that forwards each request to StandInServer.url(),
 * unless own holds a ready body for its path, and then records the short service name and query in
 * seen. The constructor starts it and writes its address and a user id into SettingsStore, so it
 * must be built before the screen that makes the calls. query() reads seen, awaitAnswered() pumps
 * the main looper until a service shows up there, confirm() combines both with a forced bought
 * answer, and stop() frees the port.
 */
package app.reader.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.device.SettingsStore;
import qd.cb.R;
import qd.cb.testing.StandInServer;

/**
 * Sits between the app and the ReaderService stand-in: passes each request on (or answers a path
 * itself from {@link #own}) and records "SERVICE?query" once the answer has gone out.
 */
final class PayFlowServer {
    /**
     * Entries are added only after the response body is closed, so a listed service has already
     * sent its reply. The copy-on-write list lets the test thread read while server threads
     * append.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Keys are raw paths such as /ReaderService/BOOK; a match skips forwarding entirely.
     */
    final Map<String, String> own = new ConcurrentHashMap<>();
    private final HttpServer server;

    PayFlowServer(Application app) throws Exception {
        String target = StandInServer.url();
        // Port 0 asks the system for any free port, which is read back below to build the app's
        // server URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] out;
            if (own.containsKey(path)) {
                out = own.get(path).getBytes(StandardCharsets.UTF_8);
            } else {
                // Path and raw query are passed on unchanged, so the query keeps its original
                // encoding.
                HttpURLConnection c = (HttpURLConnection) new URL(target + path + "?" + query).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                // The body and its content type are copied only when a body came in, so bodiless
                // requests open no output stream.
                if (body.length > 0) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                    c.getOutputStream().write(body);
                }
                try (InputStream in = c.getInputStream()) {
                    out = in.readAllBytes();
                }
            }
            // Every reply goes out as status 200 with the exact byte length.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
            // For /ReaderService/BOOK with b_id=10_2050587 this records BOOK?b_id=10_2050587. It
            // is added last, after the reply is written.
            seen.add(path.substring(path.lastIndexOf('/') + 1) + "?" + query);
        });
        server.start();
        SettingsStore.getInstance().setServerUrl(app, "http://127.0.0.1:" + server.getAddress().getPort());
        SettingsStore.getInstance().setUserId(app, "5001");
    }

    /** The query of the first answered request to this service, or null. */
    String query(String service) {
        // Scans in arrival order, so for a service asked twice the first query is returned.
        for (String s : seen) {
            if (s.startsWith(service + "?")) {
                return s;
            }
        }
        return null;
    }

    /** Runs the main looper until the service has answered, then a while longer so its reply is handled. */
    void awaitAnswered(String service) throws InterruptedException {
        // Up to 15 seconds of 10 ms sleeps, idling the main looper each round so callbacks posted
        // from network threads run.
        long deadline = System.currentTimeMillis() + 15_000;
        while (query(service) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(service + " not asked; seen " + seen, query(service));
        // Another 40 rounds, about 400 ms, so the app can handle the reply that was just recorded,
        // for example by finishing the screen.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Buys on the order screen this intent starts, the server confirming (b_buy "1"); the screen's result. */
    Intent confirm(Intent order) throws InterruptedException {
        // Set before the screen is built, so the BOOK query is never forwarded.
        own.put("/ReaderService/BOOK", "{\"datastate\":\"1\",\"booklist\":[{\"b_buy\":\"1\"}]}");
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkbox_agree)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        awaitAnswered("BOOK");
        return shadowOf(screen).getResultIntent();
    }

    void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
