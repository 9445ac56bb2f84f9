/*
 * Handles the all-books choice of the read-mode dialog. The choice is saved through SettingsStore
 * with the manager's context, BookShelf rebuilds visibleBooks for mode 1, and the adapter then
 * redraws.
 */
package app.view;

import android.content.DialogInterface;

import com.app.cache.BookShelf;
import app.device.SettingsStore;
import qd.cb.view.adapter.BookGridAdapter;

/**
 * First option: stores choice 0 and read mode 1, then redraws the grid. The choice is zero-based
 * and the mode one-based.
 */
final class ShowAllBooksListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final BookGridAdapter adapter;

	ShowAllBooksListener(BookDialogManager bookDialogManager,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance().setChoose(manager.context, 0);
		BookShelf.getInstance().setReadMode(1);
		// Runs after setReadMode, so the redraw happens once the shelf's lists have been rebuilt.
		adapter.notifyDataSetChanged();
	}
}
