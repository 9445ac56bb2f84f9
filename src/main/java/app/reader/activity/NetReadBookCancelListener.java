package app.reader.activity;

import android.content.DialogInterface;

import com.app.cache.BookShelf;
import qd.cb.R;

/**
 * Dialog handler that deletes the current book record from the shelf, then finishes the reader
 * with the close animation. The deletion is requested before finish() is called.
 */
final class NetReadBookCancelListener implements DialogInterface.OnClickListener
{
    final NetReadBookActivity activity;

    NetReadBookCancelListener(NetReadBookActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        BookShelf.getInstance().deleteBook(activity, activity.bookRecord);
        activity.finish();
        activity.overridePendingTransition(0,  R.anim.activity_close);
    }
}
