// Stand-in for the billing SDK (com.teltavik): the step the SDK posts here has no channel behind it, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class UserInfoException implements Runnable {
	final UniPay pay;

	UserInfoException(ExchangeCodeHandler listener) {
		this.pay = listener.pay;
	}

	public void run() {
		pay.sendFailedLog("手机网络或者配置错误");
	}
}
