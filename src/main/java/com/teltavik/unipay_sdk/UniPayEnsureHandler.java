/*
 * Handles the result code of the main payment confirmation dialog. Code 1 starts authentication
 * for the standard payment, and 2 reports a user cancel. Code 3 either hands the order back to the
 * game as result 6 or starts the in-SDK third-party choice, depending on
 * MultimodeConfig.getOtherpay(). Code 6 starts the exchange-code flow. The otherPay flag on
 * UniPay.getInstance() is set false for code 1 and true for the in-SDK third-party path.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.dialog.PExchangeCodeDialog;
import com.teltavik.dialog.UniPayEnSureDialog.UniPayEnsureListenr;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

/**
 * UniPay confirm
 */
class UniPayEnsureHandler implements UniPayEnsureListenr {
	final UniPay pay;

	UniPayEnsureHandler(UniPay paramUniPay) {
		this.pay = paramUniPay;
	}

	public void UniPayEnSureResult(int paramInt) {
		if (paramInt == 1) {
			this.pay.showProgressDialog("正在鉴权，请稍后...");
			UniPay.getInstance().setOtherPay(false);
			UniPay.startAuthentication(this.pay);

		} else if (paramInt == 2) {
			LogUtils.myLog_i("S32：用户取消支付...##", "xyf", "Unipay");
			this.pay.sendFailedLog("用户取消支付");

		} else if (paramInt == 3) {
			if (MultimodeConfig.getOtherpay()) {
				LogUtils.myLog_i("其他第三方支付##", "xyf", "Unipay");
				// When getOtherpay() is true, the game gets PayResult code 6 and the pay session
				// is finished here, so no dialog or authentication follows.
				UniPay.getCallBack(this.pay).PayResult(6, "其他第三方支付");
				UniPay.finishPay(this.pay);
			} else {
				this.pay.showProgressDialog("正在鉴权，请稍后...");
				LogUtils.myLog_i("第三方支付检查支付条件##", "xyf", "Unipay");
				UniPay.getInstance().setOtherPay(true);
				this.pay.otherPayChoice();
			} 
		} else if (paramInt == 6) {
			LogUtils.myLog_i("S22:兑换码开始##", "xyf", "Unipay");
			UniPay.setPayFlag(this.pay, false);
			// The exchange path needs checkStatus() to pass and an IMSI accepted by
			// PhoneInfoTools.isUnicomCard, and each failed condition ends with its own failure
			// log.
			if (this.pay.checkStatus()) {
				if (PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi())) {
					// Requested orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, which
					// selects ExchangeCodeDialog; any other value, including unspecified, gets
					// PExchangeCodeDialog, and in both cases the price is passed as a string.
					if (((Activity) UniPay.getContext(this.pay))
							.getRequestedOrientation() == 0) {
						LogUtils.myLog_i("S11:01展示第一次确认界面##", "xyf", "Unipay");
						new ExchangeCodeDialog(UniPay.getContext(this.pay), 
								UniPay.getGoodsName(this.pay), ""+ UniPay.getGoodsPrice(this.pay),
								UniPay.getCpId(this.pay),
								new ExchangeCodeHandler(this.pay)).show();
						
					} else {
						LogUtils.myLog_i("S11:02展示第一次确认界面##", "xyf", "Unipay");
						new PExchangeCodeDialog(UniPay.getContext(this.pay), 
								UniPay.getGoodsName(this.pay), ""+ UniPay.getGoodsPrice(this.pay),
								UniPay.getCpId(this.pay),
								new ExchangeCodeHandler(this.pay)).show();
						
					} 
				} else {
					this.pay.sendFailedLog("非联通号码无法完成兑换");
				} 
			} else {
				this.pay.sendFailedLog("手机网络或者配置错误");
			} 
		} 
	} 
}
