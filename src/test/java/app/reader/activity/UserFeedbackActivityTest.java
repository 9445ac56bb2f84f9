/*
 * Runs UserFeedbackActivity against a local JDK HttpServer that records the query of each request
 * to the OPINION path and answers with a fixed JSON body. It then checks the toast, that the
 * screen closes, and the text that was sent; with empty input it checks that the screen refuses
 * without sending anything.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.device.SettingsStore;
import qd.cb.R;

/** Feedback screen: the text goes to OPINION; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackTextReachesTheServer() throws Exception {
        // Written on the server's handler thread and read by the test thread after the toast
        // appears.
        String[] query = new String[1];
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ReaderService/OPINION", ex -> {
            query[0] = ex.getRequestURI().getRawQuery();
            // A reply with datastate 1, which the screen must treat as success for the assertions
            // below to hold.
            byte[] body = "{\"datastate\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // The finally block stops the server even when an assertion fails, so its port and thread
        // do not outlive the test.
        try {
            SettingsStore.getInstance().setServerUrl(app, "http://127.0.0.1:" + server.getAddress().getPort());
            UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
            ((EditText) feedback.findViewById(R.id.feedback_input)).setText("书城很好用 & 快");
            // The text mixes non-ASCII characters with a space and an ampersand; the check below
            // decodes the raw query before looking for it.
            feedback.findViewById(R.id.feedback_submit).performClick();
            runUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
            assertTrue(feedback.isFinishing());
            assertTrue(query[0], URLDecoder.decode(query[0], "UTF-8").contains("text=书城很好用 & 快"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingSent() {
        // No test server is started here, so the expected toast must come from the screen's own
        // check before any request.
        SettingsStore.getInstance().setServerUrl(app, "http://127.0.0.1:1");
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // The screen stays open for another try.
        assertFalse(feedback.isFinishing());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog()); // no loading dialog
    }
}
