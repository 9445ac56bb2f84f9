/*
 * The bottom banner button. It opens the clear-all confirmation through the singleton, passing the
 * stored context and the grid adapter to refresh afterwards.
 */
package app.view;

import android.content.DialogInterface;

import qd.cb.view.adapter.BookGridAdapter;

final class ConfirmClearAllListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;
	private final BookGridAdapter adapter;

	ConfirmClearAllListener(BookDialogManager bookDialogManager,
			BookGridAdapter bookGridAdapter) {
		manager = bookDialogManager;
		adapter = bookGridAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BookDialogManager.getInstance().confirmClearAll(manager.context, adapter);
	}
}
