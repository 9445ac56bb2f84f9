package qd.cb.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.device.SettingsStore;
import app.util.OrderDueBroadcast;
import qd.cb.testing.StandInServer;

/** The reading-reminder chain (push_level 1 to 3) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GetReadTimeServiceTest {

    /** The service intent of the scheduled reminder of this level, or null. */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms, int level) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getIntExtra("push_level", 0) == level) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void levelOneReminderPostsServerMessageAndSchedulesLevelTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        AlarmScheduler.scheduleReadTimePush(app, 1); // as the exit dialog does
        Intent started = shadowOf(reminder(alarms, 1).operation).getSavedIntent();
        assertEquals("push.function.readtime", started.getAction());
        Robolectric.buildService(GetReadTimeService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 15_000;
        while (shadowOf(nm).getNotification(2) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("已经读了一会儿了，起来活动一下眼睛吧。", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        ShadowAlarmManager.ScheduledAlarm next = reminder(alarms, 2);
        assertNotNull("level 2 not scheduled", next);
        long fourDays = 4L * 24 * 60 * 60 * 1000;
        assertTrue(Math.abs(next.triggerAtTime - System.currentTimeMillis() - fourDays) < 60_000);
        assertEquals(2, SettingsStore.getInstance().getReadTimeLevel(app));
    }

    @Test
    public void reminderRestartedWithNoIntentStopsItself() {
        GetReadTimeService service = Robolectric.buildService(GetReadTimeService.class).create().get();
        service.onStartCommand(null, 0, 1); // as the system restarts it after killing the process
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void declaredReceiverForwardsReadTimeBroadcastToTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent("push.function.readtime").setPackage(app.getPackageName()).putExtra("push_level", 3);
        ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0);
        assertEquals(OrderDueBroadcast.class.getName(), declared.activityInfo.name);

        new OrderDueBroadcast().onReceive(app, broadcast);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetReadTimeService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("push_level", 0));
    }
}
