// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class Alipay3rdFailedRunnable implements Runnable {
	final UniPay pay;

	Alipay3rdFailedRunnable(Alipay3rdWebListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("第三方支付失败");
	}
}
