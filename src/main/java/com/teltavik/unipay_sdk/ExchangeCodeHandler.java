/*
 * Routes exchange-code dialog results to UniPay: type 6 starts an exchange, type 2 only logs a
 * cancel, and other types are ignored.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.log.LogUtils;

class ExchangeCodeHandler implements ExchangeCodeDialog.ExchangeCodeListener {
	final UniPay pay;

	ExchangeCodeHandler(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void OneSure(int type, int message) {
		if (type == 6) {
			LogUtils.myLog_i("S201:兑换码开始...##", "xyf", "Unipay");
			// The code goes into a static UniPay field and the busy flag is set before
			// startExchange; a failed check instead posts an error runnable on the UI thread.
			if (this.pay.checkStatus()) {
				UniPay.echangeCode = message;
				this.pay.showProgressDialog("正在兑换请稍等...");
				UniPay.setExchanging(this.pay, true);
				UniPay.startExchange(this.pay);
			} else {
				((Activity) UniPay.getActivity(this.pay)).runOnUiThread(new UserInfoException(this));
			}
		} else if (type == 2) {
			try {
				LogUtils.myLog_i("S22:取消兑换##", "xyf", "Unipay");
				LogUtils.myLog_i("S32：用户取消兑换码...##", "xyf", "Unipay");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
