// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class PayResultRunnable implements Runnable {
	final UniPay pay;

	PayResultRunnable(OrderNumberListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("第三方支付不可用");
	}
}
