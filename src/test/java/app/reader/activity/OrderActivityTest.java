/*
 * Drives OrderActivity under Robolectric through buying one charged book, with every HTTP call
 * sent through a PayFlowServer that records each service once it has answered. setUp builds the
 * screen for a fixed book record. Each test ticks the agreement box and taps confirm through
 * buy(), then awaitAnswered("BOOK") pumps the main looper until the book query has been answered.
 * The tests then check the recorded queries and the activity's finishing state, result code,
 * dialog and toasts.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.app.cache.BookRecord;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.unipay_sdk.UniPay;

import java.lang.reflect.Constructor;

import app.netbook.sync.BookDetail;
import app.view.ProgressHelper;
import qd.cb.R;

/** Buying a charged book: order, billing stand-in (unpaid), report, poll; granted only on server confirmation. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private Application app;
    /**
     * A new one for each test: its constructor points the app's server URL and user id at itself,
     * so each test starts with an empty seen list and no canned answers.
     */
    private PayFlowServer server;
    private OrderActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PayFlowServer(app);
        // The serial is the id that both the order request and the BOOK query must carry, checked
        // below as b_id=10_2050587.
        BookRecord book = new BookRecord();
        book.serial = "10_2050587";
        book.name = "雾城疑案";
        book.brief = "a mystery";
        activity = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.createIntent(app, book, new BookDetail())).setup().get();
    }

    /**
     * Finishing comes before stopping the server, so the screen stops retrying before its server
     * goes away; the dismiss closes the progress dialog that ProgressHelper holds.
     */
    @After
    public void tearDown() {
        activity.finish(); // ends the retry timer
        ProgressHelper.dismiss();
        server.stop();
    }

    /**
     * The box must be ticked first: a confirm without it only shows the toast_no_agree toast and
     * sends nothing, as the first test checks.
     */
    private void buy() {
        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(true);
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void unpaidPurchaseIsReportedAndPolledButNotGranted() throws Exception {
        assertTrue(((TextView) activity.findViewById(R.id.textview_name)).getText().toString().contains("雾城疑案"));
        // Confirm without agreeing: the request list must stay empty.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.toast_no_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(server.seen.isEmpty());
        // Cleared so that the final assertNull on the latest toast only sees toasts from the
        // purchase itself.
        ShadowToast.reset();

        buy();
        // The test waits only for BOOK and then expects buy and buymsg in seen as well, so it
        // relies on the book query coming after the order and the pay report.
        server.awaitAnswered("BOOK");
        assertTrue(server.query("buy").contains("b_id=10_2050587"));
        String report = server.query("buymsg");
        assertNotNull("pay answer not reported", report);
        // The report text is the failure message, so a wrong status shows the whole query.
        assertTrue(report, report.contains("paystatue=2"));
        assertTrue(server.query("BOOK").contains("b_id=10_2050587"));
        // unbought: still waiting on the retries, nothing granted, no error shown
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The progress dialog is still up while the retries go on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sdkRequestsThatFailOnTheNetworkReportUnpaid() throws Exception {
        buy();
        server.awaitAnswered("BOOK");
        // Each name is a request listener class of the UniPay SDK. It is looked up by its declared
        // constructor taking UniPay and made accessible before use.
        String[] steps = {"ShenzhouPayListener", "PhoneNumberListener", "CheckRedeemListener", "CheckAliPayListener"};
        for (String step : steps) { // the SDK's own requests, sent where nothing answers
            Constructor<?> c = Class.forName("com.teltavik.unipay_sdk." + step).getDeclaredConstructor(UniPay.class);
            c.setAccessible(true);
            new AsyncMultimode().request("http://127.0.0.1:1/", "GET", null,
                    (AsyncMultimode.RequestListener) c.newInstance(UniPay.getInstance()));
        }
        // Counts the recorded pay reports carrying paystatue=2; seen only grows, so the count can
        // be polled.
        java.util.function.LongSupplier reports = () -> server.seen.stream().filter(s -> s.startsWith("buymsg?") && s.contains("paystatue=2")).count();
        // Waits for 1 + 4 = 5 reports: one for the purchase itself and one for each failed SDK
        // request.
        runUntil(() -> reports.getAsLong() >= 1 + steps.length);
        // Checked again after the wait, so six or more reports fail the test as well as too few.
        assertEquals("an unpaid report for the pay and for each failed request", 1 + steps.length, reports.getAsLong());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void serverConfirmationClosesWithOk() throws Exception {
        // PayFlowServer answers this path itself instead of forwarding it, so the book query
        // reports b_buy "1". This is the same body that confirm() uses.
        server.own.put("/ReaderService/BOOK", "{\"datastate\":\"1\",\"booklist\":[{\"b_buy\":\"1\"}]}");
        buy();
        server.awaitAnswered("BOOK");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must name the bought book under book_id.
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("book_id"));
        assertEquals(app.getString(R.string.payed), ShadowToast.getTextOfLatestToast());
    }
}
