// Stand-in for the billing SDK (com.teltavik): a plain SMS pay confirm dialog; no SMS channel exists, so leaving it answers "cancel" (2).
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SmsEnSureDialog extends Dialog {
	public interface SmsEnSureResultListener {
		void SmsResult(int choice);
	}

	public SmsEnSureDialog(Context context, String title, String product, String desc, String orderNo, String amount, final SmsEnSureResultListener listener) {
		super(context);
		setTitle(title + " " + product + " " + amount);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.SmsResult(2);
			}
		});
	}
}
