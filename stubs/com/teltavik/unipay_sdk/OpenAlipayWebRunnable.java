// Stand-in for the billing SDK (com.teltavik): the third-party web page is not available, so the pay ends unpaid.
package com.teltavik.unipay_sdk;

class OpenAlipayWebRunnable implements Runnable {
	final UniPay pay;
	final StringBuffer url;

	OpenAlipayWebRunnable(Alipay3rdWebListener listener, StringBuffer url) {
		this.pay = listener.pay;
		this.url = url;
	}

	public void run() {
		pay.sendFailedLog("第三方支付不可用: " + url);
	}
}
