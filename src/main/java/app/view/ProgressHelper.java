package app.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ProgressHelper {
	private static ProgressDialog progressDialog;

	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static void show(Context context, int message) {
		String msg = context.getString(message);
		// A dialog that is still showing is reused with the new message, so a second one is not
		// stacked.
		if (progressDialog != null && progressDialog.isShowing()) {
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
		if (progressDialog != null && progressDialog.isShowing()) {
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
