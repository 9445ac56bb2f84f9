package app.reader.activity;

import android.os.Handler;
import android.os.Message;

import qd.cb.R;
import app.book.response.BookHttpService;

/**
 * Acts on the result of LoaderCheckTask.
 */
final class LoaderHandler extends Handler
{
    final LoaderActivity activity;

    LoaderHandler(LoaderActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // 0 asks for an update check, whose result or error leads on to account setup. 1–3 each
            // show their own error dialog: storage, init or network.
            case 0:
                BookHttpService.getInstance().requestUpdateCheck(activity);
                break;
            case 1:
                activity.showErrorDialog(R.string.error_update_sd);
                break;
            case 2:
                activity.showErrorDialog(R.string.error_update_init);
                break;
            case 3:
                activity.showErrorDialog(R.string.error_update_network);
                break;
            default:
                break;
        }
    }
}
