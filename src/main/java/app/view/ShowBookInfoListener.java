/*
 * The info banner button. It shows details of the book that `showBookOptions` stored, using the
 * saved context.
 */
package app.view;

import android.content.DialogInterface;

final class ShowBookInfoListener implements DialogInterface.OnClickListener {
	final BookDialogManager manager;

	ShowBookInfoListener(BookDialogManager bookDialogManager) {
		manager = bookDialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BookDialogManager.getInstance().showBookInfo(manager.context);
	}
}
