package app.reader.activity;

import com.app.cache.BookManager;
import com.app.cache.BookShelf;

/**
 * Saves the local book record. Both branches send message 1, and a book that cannot be read
 * message 0, so the handler always runs.
 */
final class ReadLocalBookTask implements Runnable
{
    ReadLocalBookTask(ReadLocalBookActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void run() {
        // A book that cannot be read is reported as message 0, as LocalBookLoadThread does.
        try {
        BookShelf.getInstance().loadChapters(activity, activity.bookRecord);
        BookShelf.getInstance().loadBookmarks(activity, activity.bookRecord);
        // A record with no stored chapters has them built from its file and stored, and the
        // record saved, before the signal.
        if (activity.bookRecord.chapters.size() > 0) {
            activity.handler.sendEmptyMessage(1);
        } else {
            BookManager.getInstance().reset();
            // epub and umd chapters are built from the file at each open, not stored.
            if (activity.bookRecord.format != 3 && activity.bookRecord.format != 4) {
                BookShelf.getInstance().insertChapters(activity, activity.bookRecord.chapters);
                BookShelf.getInstance().loadChapters(activity, activity.bookRecord);
            }
            BookShelf.getInstance().saveBook(activity, activity.bookRecord);
            activity.handler.sendEmptyMessage(1);
        }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(0);
        }
    }

    final ReadLocalBookActivity activity;

}
