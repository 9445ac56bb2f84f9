/*
 * Click handler for the third option's image: highlights the third icon, closes the dialog, then
 * calls the caller's listener; without a listener it only closes the dialog.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

final class OptionThreeListener implements View.OnClickListener {
	private final DialogInterface.OnClickListener listener;

	final OptionDialog optionDialog;

	OptionThreeListener(OptionDialog optionDialog, DialogInterface.OnClickListener listener) {
		super();
		this.optionDialog = optionDialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null) {
			optionDialog.selectIcon(2);
			optionDialog.dialog.dismiss();
			// which is 0 here too, as for the other options.
			listener.onClick(optionDialog.dialog, 0);
		} else {
			optionDialog.dialog.dismiss();
		}
	}
}
