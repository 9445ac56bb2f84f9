package app.reader.activity;

import android.content.DialogInterface;

import com.app.cache.BookShelf;
import qd.cb.R;

/**
 * Dialog handler that keeps the current book on the shelf. A record whose localState is -1 or 3 is
 * set to 1, then the record is saved through updateBook and the reader closes with the close
 * animation.
 */
final class NetReadBookConfirmListener implements DialogInterface.OnClickListener
{
    final NetReadBookActivity activity;

    NetReadBookConfirmListener(NetReadBookActivity aActivity) {
        activity = aActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Any other localState is left as it is. The new value 1 passes the book_local_state != -1
        // filter used when the shelf is loaded.
        if ((activity.bookRecord.localState == -1) || (activity.bookRecord.localState == 3)) {
            activity.bookRecord.localState = 1;
        }
        BookShelf.getInstance().updateBook(activity, activity.bookRecord);
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_close);
    }
}
