// Stand-in for the billing SDK (com.teltavik): the portrait redeem-code dialog, same as ExchangeCodeDialog.
package com.teltavik.dialog;

import android.content.Context;

public class PExchangeCodeDialog extends ExchangeCodeDialog {
	public PExchangeCodeDialog(Context context, String first, String second, String third, ExchangeCodeListener listener) {
		super(context, first, second, third, listener);
	}
}
