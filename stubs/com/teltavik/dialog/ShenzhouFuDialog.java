// Stand-in for the billing SDK (com.teltavik): a plain prepaid-card dialog; leaving it answers "cancel" (1).
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltavik.beans.ShenzhouParamsBean;

public class ShenzhouFuDialog extends Dialog {
	public interface ShenzhouFuListener {
		void opearation(int choice, ShenzhouParamsBean params);
	}

	public ShenzhouFuDialog(Context context, String money, final ShenzhouFuListener listener) {
		super(context);
		setTitle(money);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.opearation(1, null);
			}
		});
	}
}
