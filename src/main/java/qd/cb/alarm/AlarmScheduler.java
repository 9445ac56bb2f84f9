/*
 * Sets the app's alarms through AlarmManager. One is a daily repeating wake-up near 18:00 that
 * starts GetPushBookUpdateService. The others are one-shot read-time reminders that start
 * GetReadTimeService with a level of 1, 2 or 3. Each alarm is identified by its PendingIntent
 * request code: 0 for the daily push and the level number for a reminder. Setting an alarm with
 * the same code therefore replaces the earlier one instead of adding another.
 */
package qd.cb.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.device.SettingsStore;

public final class AlarmScheduler {

    public static void scheduleDailyPush(Context context) {
        // Cancelling first, with a PendingIntent built the same way, leaves a single daily alarm
        // even when this is called repeatedly.
        cancelDailyPush(context);

        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        long current_time;
        cal.setTimeInMillis(System.currentTimeMillis());
        // Seconds and milliseconds are kept from the current time, so the alarm fires within the
        // 18:00 minute, not exactly on it.
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE, 0);
        current_time = cal.getTimeInMillis();
        // Move to the next 18:00 that is still in the future
        while (current_time < System.currentTimeMillis()) {
            // Example: called at 19:30, today's 18:00 has already passed, so one day is added and
            // the first alarm fires tomorrow. Called at 09:00, the loop does not run.
            current_time += 24 * 60 * 60 * 1000;
        }
        Intent intent = new Intent();
        intent.setClass(context, GetPushBookUpdateService.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);

        mgr.setRepeating(AlarmManager.RTC_WAKEUP, current_time, 24 * 60 * 60
                * 1000, sender);
    }

    public static void scheduleReadTimePush(Context context, int level) {
        long schedule_time = 0L;
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("push.function.readtime");
        intent.setClass(context, GetReadTimeService.class);

        // Levels 1, 2 and 3 give delays of 3, 4 and 8 days from now; any other level schedules
        // nothing.
        if (1 == level) {

            schedule_time = System.currentTimeMillis() + 3 * 24 * 60 * 60
                    * 1000;
            setReadTimeAlarm(context, level, schedule_time);
        } else if (2 == level) {

            schedule_time = System.currentTimeMillis() + 4 * 24 * 60 * 60
                    * 1000;
            setReadTimeAlarm(context, level, schedule_time);
        } else if (3 == level) {

            schedule_time = System.currentTimeMillis() + 8 * 24 * 60 * 60
                    * 1000;
            setReadTimeAlarm(context, level, schedule_time);
        }
    }

    public static void setReadTimeAlarm(Context context, int level,
            long schedule_time) {
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("push.function.readtime");
        intent.setClass(context, GetReadTimeService.class);
        PendingIntent sender = null;
        // Each level uses its own request code and passes its trigger time to SettingsStore, so
        // all three reminders can be pending at once.
        if (1 == level) {
            intent.putExtra("push_level", 1);
            sender = PendingIntent.getService(context, 1, intent, 0);
            SettingsStore.getInstance().setReadTimeLevel(context, 1,
                    schedule_time);
        } else if (2 == level) {
            intent.putExtra("push_level", 2);
            sender = PendingIntent.getService(context, 2, intent, 0);
            SettingsStore.getInstance().setReadTimeLevel(context, 2,
                    schedule_time);
        } else if (3 == level) {
            intent.putExtra("push_level", 3);
            sender = PendingIntent.getService(context, 3, intent, 0);
            SettingsStore.getInstance().setReadTimeLevel(context, 3,
                    schedule_time);
        }
        mgr.set(AlarmManager.RTC_WAKEUP, schedule_time, sender);
    }

    public static void cancelDailyPush(Context context) {
        final AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(context, GetPushBookUpdateService.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
        mgr.cancel(sender);
    }
}
