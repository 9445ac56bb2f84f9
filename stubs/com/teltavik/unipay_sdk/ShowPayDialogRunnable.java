// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class ShowPayDialogRunnable implements Runnable {
	final UniPay pay;

	ShowPayDialogRunnable(CheckPayRegListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("运营商支付不可用");
	}
}
