package app.reader.activity;

import android.os.Environment;

import app.device.DeviceInfo;
import app.device.SettingsStore;

/**
 * Startup check run as a Runnable that reports to activity.handler by code. It sends 1 when the
 * stored storage folder is on external storage that is not mounted. It sends 3 when no user id is
 * stored and there is no network, and otherwise 0 after about a one-second pause.
 */
final class LoaderCheckTask implements Runnable
{
    LoaderCheckTask(LoaderActivity aActivity) {
        activity = aActivity;
    }

    public final void run() {
        String sdcard = SettingsStore.getInstance().getSdDir(activity);
        if ((sdcard.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) && (!DeviceInfo.getInstance().isSdCardMounted())) {
            activity.handler.sendEmptyMessage(1);
            return;
        }
        String userId = SettingsStore.getInstance().getStoredUserId(this.activity);
        // With a stored user id, startup goes ahead even without a network. Only a missing or
        // empty id requires a connection.
        if (((userId == null) || (userId.equals(""))) && (!DeviceInfo.getInstance().isNetworkConnected())) {
            activity.handler.sendEmptyMessage(3);
            return;
        }
        try {
            // If the thread is interrupted, the rest of the wait is skipped and message 0 is still
            // sent.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.handler.sendEmptyMessage(0);
    }

    final LoaderActivity activity;

}
