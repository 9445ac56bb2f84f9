package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import app.view.ProgressHelper;

/**
 * Handles the signal that the online book is ready. It closes the progress dialog, attaches the
 * page controller at the stored chapterIndex and pageOffset, and logs a "netbook" analytics event.
 */
final class NetReadBookHandler extends Handler {
    final NetReadBookActivity activity;

    NetReadBookHandler(NetReadBookActivity aActivity) {
        activity = aActivity;
    }

    public final void handleMessage(Message msg) {
        ProgressHelper.dismiss();
        // isOrder picks the controller call: false uses reattach and true uses attachAndResume,
        // both with the same chapter, offset and activity.
        if (!activity.isOrder) {
            this.activity.pageController.reattach(activity.chapterIndex,
                    activity.pageOffset, activity);
        } else {
            this.activity.pageController.attachAndResume(activity.chapterIndex,
                    activity.pageOffset, activity);
        }

        // The event value is the serial and the id joined by a hyphen, for example "S-7" when
        // serial is "S" and id is 7.
        MobclickAgent.onEvent(activity, "netbook", String.valueOf(activity.bookRecord.serial) + "-"
                + activity.bookRecord.id);
    }
}
