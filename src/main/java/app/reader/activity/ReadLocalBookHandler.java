package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.app.cache.BookManager;
import app.view.ProgressHelper;

/**
 * Reacts to any message from ReadLocalBookTask: loads the saved chapter and offset, then lays out
 * and draws the page.
 */
final class ReadLocalBookHandler extends Handler
{
    final ReadLocalBookActivity activity;

    ReadLocalBookHandler(ReadLocalBookActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        ProgressHelper.dismiss();
        BookManager.getInstance().refresh();
        activity.applySettings();
        activity.pageWidget.prepareCurl();
    }
}
