// Stand-in for the billing SDK (com.teltavik): a plain redeem-code dialog; leaving it answers "cancel" (type 2).
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExchangeCodeDialog extends Dialog {
	public interface ExchangeCodeListener {
		void OneSure(int type, int code);
	}

	public ExchangeCodeDialog(Context context, String first, String second, String third, final ExchangeCodeListener listener) {
		super(context);
		setTitle(first + " " + second + " " + third);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.OneSure(2, 0);
			}
		});
	}
}
