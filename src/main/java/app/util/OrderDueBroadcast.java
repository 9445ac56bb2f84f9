/*
 * Dispatches push alarm intents: the request action is only logged, and the read-time action
 * starts GetReadTimeService with the push_level extra.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alex.log.ALog;

import qd.cb.alarm.GetReadTimeService;

public class OrderDueBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("push.function.request")) {
			ALog.e("PushCantast.ACTION_PUSH_IPDATETIMEoo");
			return;
		}

		if (intent.getAction().equals("push.function.readtime")) {
			Intent j = new Intent(context, GetReadTimeService.class);
			// getInt gives 0 when push_level is absent.
			int level = intent.getExtras().getInt("push_level");
			ALog.e("PushCantast.ACTION_PUSH_READTIME  level:" + level);
			j.putExtra("push_level", level);
			context.startService(j);
		}
	}

}
