/*
 * Handles the local-books choice. Mode 2 makes BookShelf keep only books whose serial is empty,
 * and the choice is saved with the context held by the BookDialogManager.
 */
package app.view;

import android.content.DialogInterface;

import com.app.cache.BookShelf;
import app.device.SettingsStore;
import qd.cb.view.adapter.BookGridAdapter;

/**
 * Second option: stores choice 1 and read mode 2. The saved choice is what showReadModeDialog
 * preselects next time.
 */
final class ShowLocalBooksListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final BookGridAdapter adapter;

	ShowLocalBooksListener(BookDialogManager bookDialogManager,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance().setChoose(manager.context, 1);
		BookShelf.getInstance().setReadMode(2);
		// Runs last, so the grid redraws from the list that setReadMode has just rebuilt.
		adapter.notifyDataSetChanged();
	}
}
