/*
 * A lazily created singleton for removing reading records. `showRemoveDialog` stores the bookmark
 * and context that its two banner listeners later read. Those listeners then call `removeRecord`
 * for the one record or `clearRecords` for all records of the current book, and both refresh the
 * list adapter.
 */
package app.view;

import android.content.Context;

import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Bookmark;
import com.app.db.BookDao;

import qd.cb.R;
import qd.cb.view.adapter.ChapterDateAdapter;

public final class RecordManager {

    private static RecordManager instance;
    Context context;
    /**
     * The bookmark chosen in `showRemoveDialog`. `RemoveRecordListener` deletes it.
     */
    Bookmark selectedRecord;

    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public final void showRemoveDialog(Context context, Bookmark bookmark, ChapterDateAdapter adapter) {
        selectedRecord = bookmark;
        this.context = context;
        new BannerDialog(context).setTitle()
                .setTopButton(R.string.remove_this_record, new RemoveRecordListener(this, adapter))
                .setMiddleButton(R.string.remove_all_read, new ClearRecordsListener(this, adapter))
                .hideIcon()
                .show();
    }

    public static void clearRecords(Context context, ChapterDateAdapter adapter, BookRecord currentBook) {
        // Empties the in-memory list first, then removes the book's stored bookmarks.
        currentBook.bookmarks.clear();
        BookDao.getInstance();
        BookDao.deleteBookmarks(context, currentBook);
        adapter.notifyDataSetChanged();
    }

    public static void removeRecord(Context context, ChapterDateAdapter adapter, Bookmark bookmark) {
        BookRecord currentBook = BookManager.getInstance().getCurrentBook();
        // A null bookmark skips removal, but the adapter is still refreshed.
        if (bookmark != null) {
            currentBook.bookmarks.removeElement(bookmark);
            BookShelf.deleteBookmark(context, bookmark);
        }
        adapter.notifyDataSetChanged();
    }
}
