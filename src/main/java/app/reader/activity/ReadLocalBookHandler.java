package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import com.app.cache.BookManager;
import app.view.ProgressHelper;
import app.view.ToastHelper;
import qd.cb.R;

/**
 * Reacts to any message from ReadLocalBookTask: on message 1 loads the saved chapter and offset,
 * then lays out and draws the page; on another it closes the reader with a message.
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
        if (msg.what != 1)
        {
            ToastHelper.showToast(activity, R.string.err_open_book);
            activity.finish();
            return;
        }
        BookManager.getInstance().refresh();
        activity.applySettings();
        activity.pageWidget.prepareCurl();
    }
}
