/*
 * Handles the outcome message of opening a local book in ReadBookActivity, dismissing the progress
 * indicator first whatever the outcome.
 */
package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import app.view.ProgressHelper;
import app.view.ToastHelper;
import qd.cb.R;

final class LocalBookHandler extends Handler
{
	final ReadBookActivity activity;

	LocalBookHandler(ReadBookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		ProgressHelper.dismiss();
		// Only what 1 counts as success; 0 or any other value shows the open error and closes the
		// reader.
		if (msg.what != 1)
		{
			ToastHelper.showToast(activity, R.string.err_open_book);
			activity.finish();
			return;
		}
		MobclickAgent.onEvent(activity, "localbook", String.valueOf(activity.bookRecord.id) + "-" + activity.bookRecord.name);
		activity.applySettings();
		activity.pageWidget.prepareCurl();
	}
}
