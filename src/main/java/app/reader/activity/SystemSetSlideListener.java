package app.reader.activity;

import android.util.Log;
import android.view.View;

import qd.cb.R;
import qd.cb.alarm.AlarmScheduler;
import app.device.SettingsStore;

/**
 * Click handler for the daily push switch. Each click flips pushEnabled, swaps the switch image,
 * and schedules or cancels the daily push alarm to match. It then saves the new value through
 * setSlide.
 */
final class SystemSetSlideListener implements View.OnClickListener
{
    final SystemSetActivity activity;

    SystemSetSlideListener(SystemSetActivity act)
    {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.pushEnabled = !activity.pushEnabled;
        Log.i("bSilde", "" + activity.pushEnabled);
        if (activity.pushEnabled)
        {
            activity.pushSwitch.setImageResource(R.drawable.switch_on);

            AlarmScheduler.scheduleDailyPush(activity);
        }
        else
        {
            activity.pushSwitch.setImageResource(R.drawable.switch_off);

            AlarmScheduler.cancelDailyPush(activity);
        }
        // Saved on every click, so the stored flag follows the switch state shown on screen.
        SettingsStore.getInstance().setSlide(activity, activity.pushEnabled);
    }
}
