/*
 * Runs when a read-time reminder alarm fires. It reads the level from the intent, asks the server
 * for an app message with a code tied to that level, and posts the message as a notification when
 * the reply succeeds. After a reply with id 35, it schedules the next level: 1 leads to 2 and 2
 * leads to 3, so the reminders form a chain that ends at level 3. An error stops the service
 * without scheduling, which ends the chain.
 */
package qd.cb.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import qd.cb.R;
import app.reader.activity.LoaderActivity;
import app.book.response.BookHttpService;
import app.book.response.MessageResult;

public class GetReadTimeService extends Service implements AHttpListener {

    /**
     * Set in onStartCommand and read when the reply arrives. It belongs to the service instance,
     * so a second start before the reply overwrites it.
     */
    private int pushLevel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onError(long requestId, Bundle extra) {
        stopSelf();
    }

    @Override
    public void onResult(long requestId, Bundle extra, AHandledResult result) {
        switch ((int) requestId) {
        case 35: {
            MessageResult res = (MessageResult) result.mObj;
            if (res.isSuccess()) {
                NotificationManager manager = (NotificationManager) getBaseContext()
                        .getSystemService(NOTIFICATION_SERVICE);
                Notification ntf = new Notification(R.drawable.ic_launcher,
                        "温馨提醒", System.currentTimeMillis());
                ntf.flags = Notification.FLAG_AUTO_CANCEL; // 设置可以清除
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(getBaseContext(), LoaderActivity.class);
                PendingIntent pending = PendingIntent.getActivity(
                        getBaseContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                ntf = Notification.Builder.recoverBuilder(getBaseContext(), ntf).setContentTitle("温馨提示：")
                        .setContentText(res.message).setContentIntent(pending).build();
                // Id 2 keeps this separate from the update notification, which uses id 1; a later
                // reminder replaces an earlier one.
                manager.notify(2, ntf);
            }
            // Schedule the next reminder level
            if (pushLevel == 1) {
                // This runs whether or not the reply succeeded; level 3 schedules nothing further.
                AlarmScheduler.scheduleReadTimePush(getBaseContext(), 2);
            } else if (pushLevel == 2) {
                AlarmScheduler.scheduleReadTimePush(getBaseContext(), 3);
            }
        }
            break;
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, so no level to ask for.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        pushLevel = intent.getExtras().getInt("push_level");
        ALog.e("mLevel" + pushLevel);
        // Levels 1, 2 and 3 send the codes "0", "1" and "2". Any other value, including the 0 that
        // getInt returns when the extra is missing, sends no request.
        if (pushLevel == 1) {
            BookHttpService.getInstance().requestAppMessage(this, "0");
        } else if (pushLevel == 2) {
            BookHttpService.getInstance().requestAppMessage(this, "1");
        } else if (pushLevel == 3) {
            BookHttpService.getInstance().requestAppMessage(this, "2");
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
