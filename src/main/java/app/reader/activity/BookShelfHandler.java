/*
 * Updates the shelf screen on the handler's thread when BookShelfLoadThread posts a message. Codes
 * 1, 2 and 3 refresh the shelf adapter, and code 1 also starts UpdateBookService once for each
 * shelf book that qualifies for an update.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import app.util.UpdateBookService;

final class BookShelfHandler extends Handler
{
    final BookShelfActivity activity;

    BookShelfHandler(BookShelfActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 2:
        case 3:
            activity.mAdapter.notifyDataSetChanged();
            break;
        case 1:
            activity.mAdapter.notifyDataSetChanged();
            Vector<BookRecord> books = BookShelf.getInstance().allBooks;
            for (int idx = 0; idx < books.size(); idx++)
            {
                BookRecord bookRecord = books.get(idx);
                // A book qualifies only if its serial is not empty, its state is not "完结" and its
                // syncFlag is 0. Each qualifying book gets its own Intent, which carries the
                // record as the "book" extra.
                if (!bookRecord.serial.equals("") && !"完结".equals(bookRecord.state) && bookRecord.syncFlag == 0)
                {
                    Intent intentService = new Intent();
                    intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentService.setClass(activity, UpdateBookService.class);
                    intentService.putExtra("book", bookRecord);
                    activity.startService(intentService);
                }
            }
            break;
        default:
            break;
        }
    }
}
