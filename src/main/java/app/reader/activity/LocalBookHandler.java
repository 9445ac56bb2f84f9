package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import app.view.ProgressHelper;

/**
 * Handles the message from LocalBookLoadThread, logging "localbook" as bookId-bookName.
 */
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
		MobclickAgent.onEvent(activity, "localbook", String.valueOf(activity.bookRecord.id) + "-" + activity.bookRecord.name);
		activity.applySettings();
		activity.pageWidget.prepareCurl();
	}
}
