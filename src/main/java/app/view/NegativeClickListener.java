/*
 * Handles the cancel button. It always dismisses the dialog first, then calls the caller's
 * listener, if one was given, with which set to 0.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	final DialogBuilder builder;
	private final DialogInterface.OnClickListener listener;

	NegativeClickListener(DialogBuilder dialogBuilder, DialogInterface.OnClickListener onClickListener) {
		builder = dialogBuilder;
		listener = onClickListener;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null) {
			builder.dialog.dismiss();
			listener.onClick(builder.dialog, 0);
		} else {
			builder.dialog.dismiss();
		}
	}
}
