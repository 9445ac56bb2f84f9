/*
 * Click handler for the first option's image: highlights the first icon, closes the dialog, then
 * calls the caller's listener; without a listener it only closes the dialog.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

final class OptionOneListener implements View.OnClickListener {
	private final DialogInterface.OnClickListener listener;

	final OptionDialog optionDialog;

	OptionOneListener(OptionDialog optionDialog, DialogInterface.OnClickListener listener) {
		super();
		this.optionDialog = optionDialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null) {
			optionDialog.selectIcon(0);
			optionDialog.dialog.dismiss();
			// which is 0 for every option, so callers tell options apart by listener.
			listener.onClick(optionDialog.dialog, 0);
		} else {
			optionDialog.dialog.dismiss();
		}
	}
}
