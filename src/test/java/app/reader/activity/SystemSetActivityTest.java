/*
 * Drives the settings screen under Robolectric: the push switch is clicked twice while the shadow
 * AlarmManager is checked for a daily alarm at 18:00 and then for its removal, the update item is
 * checked against the StandInServer's reply, and each menu item is clicked to see which screen it
 * starts. Preferences live in the SettingsStore singleton, so each test sets the values it relies
 * on before building the activity.
 */
package app.reader.activity;

import static qd.cb.testing.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.device.SettingsStore;
import qd.cb.R;
import qd.cb.alarm.GetPushBookUpdateService;
import qd.cb.testing.StandInServer;

/** The Settings tab: daily-push switch and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSwitchSetsAndCancelsTheDailyAlarmAndKeepsTheChoice() {
        // The switch toggles, so the stored flag is forced off first; the first click must then
        // turn it on and the second turn it off, whatever an earlier run left behind.
        SettingsStore.getInstance().setSlide(app, false);
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // Alarms set by the activity go to the shadow of the application's AlarmManager, which
        // records them instead of firing them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        settings.findViewById(R.id.imageview_slide_icon).performClick();
        assertTrue(SettingsStore.getInstance().isSlide(app));
        // peekNextScheduledAlarm returns the earliest recorded alarm without removing it; its
        // PendingIntent is then unwrapped to the Intent it was built from.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(GetPushBookUpdateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        // Read back in the default time zone, an alarm set for 18:00 local time gives HOUR_OF_DAY
        // 18; if that hour has already passed today, the next assertion still requires a future
        // time, which means tomorrow.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        settings.findViewById(R.id.imageview_slide_icon).performClick();
        assertFalse(SettingsStore.getInstance().isSlide(app));
        // Null here means the cancel matched the PendingIntent set above, so no alarm is left
        // recorded.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void checkForUpdatesSaysNoUpdateWhenLatest() throws Exception {
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        settings.findViewById(R.id.system_check_update_item).performClick();
        // The check answers asynchronously, so the test waits for a toast to appear before reading
        // its text.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsTabItemsOpenTheirScreens() {
        StandInServer.pointAppAtServer(app); // the shelf tab asks for its default books
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 holds the settings screen, and getCurrentActivity returns the activity
        // hosted in that tab.
        main.getTabHost().setCurrentTab(2);
        SystemSetActivity settings = (SystemSetActivity) main.getCurrentActivity();
        int[] items = {R.id.system_monthly_pay_item, R.id.system_guide_item, R.id.system_feedback_item,
                R.id.system_account_item, R.id.system_about_item};
        Class<?>[] screens = {MonthlyUniPayActivity.class, UserGuideActivity.class, UserFeedbackActivity.class,
                AccountInfoActivity.class, AboutActivity.class};
        // items[i] pairs with screens[i]. Each click must start an activity, because
        // getNextStartedActivity takes the next one from the queue and returns null when the queue
        // is empty.
        for (int i = 0; i < items.length; i++) {
            settings.findViewById(items[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // A positive intrinsic height shows that the drawable for the second guide image was
        // loaded.
        assertTrue(guide.findViewById(R.id.user_guide_iv_2).getBackground().getIntrinsicHeight() > 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.button_about), ((TextView) about.findViewById(R.id.titleText)).getText().toString());
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
