/*
 * Middle button handler for a BannerDialog that adapts a View click to a DialogInterface listener.
 * The holder's dialog is read at click time, so BannerDialog must have built it before the button
 * can be clicked.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

final class MiddleButtonListener implements View.OnClickListener {
	private final DialogInterface.OnClickListener listener;

	final BannerDialog dialogHolder;

	MiddleButtonListener(BannerDialog dialogHolder, DialogInterface.OnClickListener listener) {
		super();
		this.dialogHolder = dialogHolder;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		// Dismisses first, then reports index 0 to the listener. Without a listener the click only
		// dismisses.
		if (listener != null) {
			dialogHolder.dialog.dismiss();
			listener.onClick(dialogHolder.dialog, 0);
		} else {
			dialogHolder.dialog.dismiss();
		}
	}
}
