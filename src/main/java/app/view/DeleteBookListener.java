/*
 * Carries out a confirmed single-book removal. It deletes the book stored by `showBookOptions`
 * through `BookShelf`.
 */
package app.view;

import android.content.Context;
import android.content.DialogInterface;

import com.app.cache.BookShelf;
import qd.cb.view.adapter.BookGridAdapter;

final class DeleteBookListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final Context context;
	private final BookGridAdapter adapter;

	DeleteBookListener(BookDialogManager bookDialogManager, Context context,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		this.context = context;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BookShelf.getInstance().deleteBook(context, manager.book);
		// Redraws the grid so the removed book disappears.
		adapter.notifyDataSetChanged();
	}
}
