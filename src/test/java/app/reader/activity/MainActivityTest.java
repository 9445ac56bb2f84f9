/*
 * Robolectric tests for the first-run guide and the main tabbed screen. setUp fetches the
 * Application and points it at StandInServer, so every activity built afterwards in a test uses
 * that server. The guide test clicks the skip button, then checks which activity was started and
 * that the guide finishes. The main test schedules a read-time alarm before MainActivity is built,
 * so the alarm check can see whether start-up removed it. It then checks the tab count, the shelf
 * tab, and the dialog that the back key raises.
 */
package app.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import qd.cb.R;
import qd.cb.alarm.AlarmScheduler;
import qd.cb.alarm.GetReadTimeService;
import qd.cb.testing.StandInServer;

/** The first-run guide and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by both tests and set afresh in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, because the activities in both tests are created
        // after this call.
        StandInServer.pointAppAtServer(app);
    }

    @Test
    public void guideSkipOpensTheMainTabs() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_skip_mainpage_button).performClick();

        // getNextStartedActivity consumes the queued intent, so this checks the first activity the
        // skip click started.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainShowsTheShelfTabCancelsReadRemindersAndAsksBeforeLeaving() {
        // The alarm is set for one minute from now, so it is still pending when MainActivity
        // starts. The loop below then fails if an alarm aimed at GetReadTimeService survives
        // start-up.
        AlarmScheduler.setReadTimeAlarm(app, 2, System.currentTimeMillis() + 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The shelf tab is expected to be the one selected on start.
        assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(main.getCurrentActivity() instanceof BookShelfActivity);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The loop inspects each remaining alarm's PendingIntent. If no alarms remain at all, it
        // passes without running.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse(GetReadTimeService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
        }

        // Only an ACTION_DOWN is dispatched, with no matching ACTION_UP, so the exit dialog must
        // be raised on the down event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.exit_app_alert), ((TextView) confirm.findViewById(R.id.txt_content)).getText().toString());
        // Pressing back only asks. The activity keeps running until the dialog is answered.
        assertFalse(main.isFinishing());
    }
}
