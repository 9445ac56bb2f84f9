// Stand-in for the billing SDK (com.teltavik): the payment-plugin install dialog's listener.
package com.teltavik.Alipay;

public class MobileSecurePayHelper {
	public interface DialogListener {
		void buttonSelected(int choice);
	}
}
