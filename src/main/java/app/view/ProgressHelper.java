package app.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

public final class ProgressHelper {
	private static ProgressDialog progressDialog;

	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Lets the dialog and its screen go.
			progressDialog = null;
		}
	}

	/**
	 * Whether the dialog shows on a screen that is still there. One whose screen was closed or
	 * rotated away is dead: it shows nothing, so a new one is made instead.
	 */
	private static boolean isShowing() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			return false;
		}
		Activity screen = (Activity) ((ContextWrapper) progressDialog.getContext()).getBaseContext();
		return !screen.isFinishing() && !screen.isDestroyed();
	}

	public static void show(Context context, int message) {
		String msg = context.getString(message);
		// A dialog still showing on a live screen is reused with the new message, so a second one
		// is not stacked.
		if (isShowing()) {
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
		} else {
			progressDialog = ProgressDialog.show(context, null, msg);
			progressDialog.setCancelable(false);
		}
	}

	public static void showWithKeyListener(Context context, int message,
			DialogInterface.OnKeyListener listener) {
		String msg = context.getString(message);
		if (isShowing()) {
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnKeyListener(listener);
		} else {
			// Indeterminate and cancelable. The key listener sees keys first and can consume them.
			progressDialog = ProgressDialog.show(context, null, msg, true,
					true, null);
			progressDialog.setOnKeyListener(listener);
		}
	}
}
