// Stand-in for the billing SDK (com.teltavik): a plain prepaid-card amount dialog; leaving it answers "cancel" (1).
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShenzhouFuMoneySeletedDialog extends Dialog {
	public interface MoneySeletedDialog {
		void SeletedMoney(int choice, String money);
	}

	public ShenzhouFuMoneySeletedDialog(Context context, final MoneySeletedDialog listener) {
		super(context);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.SeletedMoney(1, null);
			}
		});
	}
}
