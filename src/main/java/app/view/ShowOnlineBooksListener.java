/*
 * Handles the third choice. Mode 3 keeps only books whose serial is not empty, which BookRecord
 * gives to net books, and the choice is saved with the manager's context.
 */
package app.view;

import android.content.DialogInterface;

import com.app.cache.BookShelf;
import app.device.SettingsStore;
import qd.cb.view.adapter.BookGridAdapter;

/**
 * Third option: stores choice 2 and read mode 3, then redraws the grid right away to show the new
 * mode.
 */
final class ShowOnlineBooksListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final BookGridAdapter adapter;

	ShowOnlineBooksListener(BookDialogManager bookDialogManager,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance().setChoose(manager.context, 2);
		BookShelf.getInstance().setReadMode(3);
		// Runs after setReadMode, so the redraw reflects the filtered list rather than the
		// previous mode's.
		adapter.notifyDataSetChanged();
	}
}
