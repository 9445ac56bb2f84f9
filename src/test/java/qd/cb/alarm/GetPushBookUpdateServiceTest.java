package qd.cb.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.cache.BookDatabase;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.device.SettingsStore;
import app.reader.activity.LoaderActivity;
import qd.cb.testing.AppProcess;
import qd.cb.testing.StandInServer;

/** The daily 18:00 alarm's service against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GetPushBookUpdateServiceTest {

    private static BookRecord shelfBook(String serial, String name, String state, long lastUpdateTime) {
        BookRecord book = new BookRecord();
        book.serial = serial;
        book.name = name;
        book.state = state;
        book.lastUpdateTime = lastUpdateTime;
        return book;
    }

    @Test
    public void dailyAlarmPostsOneNotificationNamingUpdatedShelfBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setServerUrl(app, StandInServer.url());
        BookShelf shelf = BookShelf.getInstance();
        shelf.insertBook(app, shelfBook("10_2228247", "星河旅人", "连载", 0L));             // updated since
        shelf.insertBook(app, shelfBook("4_83013", "古镇茶话", "连载", Long.MAX_VALUE));    // nothing new
        shelf.insertBook(app, shelfBook("10_2175313", "山间小记", "完结", 0L));             // finished: not asked

        AlarmScheduler.scheduleDailyPush(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        ServiceController<GetPushBookUpdateService> service =
                Robolectric.buildService(GetPushBookUpdateService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 15_000;
        while (shadowOf(nm).getNotification(1) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Notification n = shadowOf(nm).getNotification(1);
        String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.startsWith("《星河旅人》"));
        assertFalse(text, text.contains("古镇茶话") || text.contains("山间小记"));
        assertEquals(1, shadowOf(nm).size());
        assertEquals(LoaderActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void dailyAlarmWithOnlyFinishedBooksStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        BookDatabase.dbPath = new File(app.getFilesDir(), "cbbooks.db").getPath(); // a shelf of its own
        AppProcess.restart();
        BookShelf.getInstance().insertBook(app, shelfBook("10_2175313", "山间小记", "完结", 0L));

        AlarmScheduler.scheduleDailyPush(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent started = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<GetPushBookUpdateService> service =
                Robolectric.buildService(GetPushBookUpdateService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
