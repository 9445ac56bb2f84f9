// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class RegisterFailedRunnable implements Runnable {
	final UniPay pay;

	RegisterFailedRunnable(RegisterResponseListener listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("普通用户注册失败");
	}
}
