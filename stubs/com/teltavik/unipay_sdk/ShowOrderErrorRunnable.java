// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class ShowOrderErrorRunnable implements Runnable {
	final UniPay pay;

	ShowOrderErrorRunnable(OrderNumberListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("获取订单号失败");
	}
}
