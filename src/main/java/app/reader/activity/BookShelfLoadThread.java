/*
 * Background worker for the shelf screen; the action code picks the work. Code 1 reloads the shelf
 * from storage and refreshes the item at position, code 2 only refreshes that item, and code 3
 * only reloads. Each then posts its own code to activity.handler, so the adapter update runs on
 * the handler's thread.
 */
package app.reader.activity;

import android.os.Message;

import com.app.cache.BookShelf;

final class BookShelfLoadThread extends Thread
{
    final BookShelfActivity activity;

    public BookShelfLoadThread(BookShelfActivity aActivity, int aAction, int aPosition)
    {
        super();
        activity = aActivity;
        action = aAction;
        position = aPosition;
    }
    private int action;
    private int position;

    public final void run()
    {
        switch (action)
        {
            case 1:
            {
                // The query keeps rows whose book_local_state is not -1, newest book_lasttime
                // first. The load finishes before the message is sent, so the handler's refresh
                // sees the new list.
                BookShelf.getInstance().loadBooks(activity, "book_local_state != -1", "book_lasttime desc");
                activity.refreshShelfItem(position);
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = action;
                activity.handler.sendMessage(message);
                break;
            }
            case 2:
            {
                activity.refreshShelfItem(position);
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = action;
                activity.handler.sendMessage(message);
                break;
            }
            case 3:
            {
                BookShelf.getInstance().loadBooks(activity, "book_local_state != -1", "book_lasttime desc");
                activity.handler.sendEmptyMessage(3);
                break;
            }
            default:
                break;
        }
    }
}
