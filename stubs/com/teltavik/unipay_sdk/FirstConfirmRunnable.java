// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class FirstConfirmRunnable implements Runnable {
	final UniPay pay;

	FirstConfirmRunnable(PhoneNumberListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("运营商支付不可用");
	}
}
