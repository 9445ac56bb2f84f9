/*
 * Shared holder for one progress dialog: show and showUncancelable each build a new dialog with a
 * spinner and white text on the given context and store it, and dismiss closes the one stored
 * last.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qd.cb.R;

public final class LoadingDialog {
	private Dialog dialog;

	private static LoadingDialog instance;

	public static LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public final void show(Context context) {
		// Each call replaces the stored dialog, so dismiss reaches only the dialog from the latest
		// show call.
		dialog = new Dialog(context, R.style.Theme_CustomDialog);

		LinearLayout layout = new LinearLayout(context);

		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		layout.addView(new ProgressBar(context));

		TextView textView = new TextView(context);
		textView.setText(R.string.loading);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(15, 0, 0, 0);
		textView.setTextColor(Color.WHITE);

		layout.setBackgroundResource(R.drawable.plazaitem_selector);
		layout.addView(textView);

		// Padding is in pixels and does not scale with screen density.
		layout.setPadding(25, 10, 25, 10);
		dialog.setContentView(layout);

		dialog.setOnCancelListener(null);

		dialog.show();
	}

	/**
	 * Does nothing before the first show.
	 */
	public final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Same layout as show with the please-wait text, and setCancelable(false) stops the back key
	 * from closing it, leaving only dismiss.
	 */
	public final void showUncancelable(Context context) {
		dialog = new Dialog(context, R.style.Theme_CustomDialog);

		LinearLayout layout = new LinearLayout(context);

		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		layout.addView(new ProgressBar(context));

		TextView textView = new TextView(context);
		textView.setText(R.string.global_please_wait);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(15, 0, 0, 0);
		textView.setTextColor(Color.WHITE);

		layout.setBackgroundResource(R.drawable.plazaitem_selector);
		layout.addView(textView);

		layout.setPadding(25, 10, 25, 10);
		dialog.setContentView(layout);

		dialog.setOnCancelListener(null);
		dialog.setCancelable(false);

		dialog.show();
	}
}
