// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class VacResponseNullRunnable implements Runnable {
	final UniPay pay;

	VacResponseNullRunnable(VacPayRequestListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("请求服务器失败...");
	}
}
