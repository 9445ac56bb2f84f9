package app.reader.activity;

import android.content.DialogInterface;

import qd.cb.alarm.AlarmScheduler;

/**
 * Exit dialog handler that schedules the read-time push through AlarmScheduler with argument 1,
 * then ends the process with System.exit(1).
 */
final class MainExitListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	MainExitListener(MainActivity act)
	{
		activity = act;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// This must come first, because nothing after System.exit runs.
		AlarmScheduler.scheduleReadTimePush(activity.getBaseContext(), 1);
		System.exit(1);
	}
}
