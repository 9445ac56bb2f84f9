package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.app.cache.BookManager;
import app.view.ProgressHelper;

/**
 * Reacts to any message from ReadLocalBookTask. The cache is cleared before it is refreshed, then
 * the page is redrawn.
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
        BookManager.getInstance().clearAll();
        BookManager.getInstance().refresh();
        activity.pageWidget.redraw();
    }
}
