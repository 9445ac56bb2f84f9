/*
 * The middle banner button. It opens the single-book delete confirmation through the singleton,
 * passing the stored context and the grid adapter to refresh.
 */
package app.view;

import android.content.DialogInterface;

import qd.cb.view.adapter.BookGridAdapter;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final BookGridAdapter adapter;

	ConfirmDeleteListener(BookDialogManager bookDialogManager,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BookDialogManager.getInstance().confirmDeleteBook(manager.context, adapter);
	}
}
