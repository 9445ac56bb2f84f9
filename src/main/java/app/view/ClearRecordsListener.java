/*
 * The "remove all read" banner action. It clears every bookmark of the book currently open in
 * `BookManager`, using the context that `RecordManager` stored when the banner opened.
 */
package app.view;

import android.content.DialogInterface;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import qd.cb.view.adapter.ChapterDateAdapter;

final class ClearRecordsListener implements DialogInterface.OnClickListener {
	final RecordManager owner;
	private final ChapterDateAdapter adapter;

	ClearRecordsListener(RecordManager recordManager,
			ChapterDateAdapter chapterDateAdapter) {
		owner = recordManager;
		adapter = chapterDateAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BookRecord currentBook = BookManager.getInstance().getCurrentBook();
		RecordManager.getInstance().clearRecords(owner.context, adapter, currentBook);
	}
}
