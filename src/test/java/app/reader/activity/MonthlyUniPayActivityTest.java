/*
 * Robolectric tests for the monthly payment screen and the account page that reports the
 * subscription. The payment test creates a PayFlowServer over the application before it builds the
 * activity. It ticks the agreement box, confirms, and waits for the NEWUSER request to be
 * answered. It then inspects the recorded buymonth and buymsg queries and checks that nothing was
 * granted. Its finally block closes the activity, the progress dialog and the server even when an
 * assertion fails, so later tests start clean. The account test stores a user id before building
 * the page, which the page then displays.
 */
package app.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.SettingsStore;
import app.view.ProgressHelper;
import qd.cb.R;

/** The monthly plan and the account page that shows its state. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyUniPayActivityTest {

    @Test
    public void unpaidMonthlyPlanIsReportedAndPolledButNotGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created before the activity is built, so the activity's requests reach this server.
        PayFlowServer server = new PayFlowServer(app);
        MonthlyUniPayActivity activity = Robolectric.buildActivity(MonthlyUniPayActivity.class).setup().get();
        try {
            ((CheckBox) activity.findViewById(R.id.agree_checkbox)).setChecked(true);
            activity.findViewById(R.id.confirm_pay_button).performClick();
            // Blocks until the NEWUSER request has been answered. The checks below therefore see
            // the state after the flow reached that point, instead of racing its background work.
            server.awaitAnswered("NEWUSER");
            assertNotNull(server.query("buymonth"));
            // The report sent as buymsg must carry paystatue=2.
            assertTrue(server.query("buymsg").contains("paystatue=2"));
            assertFalse(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // A month value of "1" in SettingsStore would mean the plan was granted. Any other
            // value passes.
            assertFalse("1".equals(SettingsStore.getInstance().getMonth(app)));
        } finally {
            activity.finish();
            // ProgressHelper is called statically, so its dialog is dismissed here rather than
            // left over for the next test.
            ProgressHelper.dismiss();
            server.stop();
        }
    }

    @Test
    public void accountShowsUserIdAndSubscriptionState() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, because the account text is compared with this exact
        // id.
        SettingsStore.getInstance().setUserId(app, "5001");
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals("5001", ((TextView) activity.findViewById(R.id.accountText)).getText().toString());
        // Nothing in this test stores a subscription, so the status line must show the
        // account_status_closed string.
        assertEquals(app.getString(R.string.account_status_closed),
                ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
    }
}
