/*
 * Routes the choice made in the other-payment selection dialog. Codes 1 to 3 each start a
 * different alternative payment flow through UniPay, and 4 reports a user cancel. Code 5 replays
 * the standard pay call with the values already stored on UniPay. Other codes fall through the
 * switch with no effect.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.OtherPayLostPersonalMessage.OtherPaySelectedListener;
import com.teltavik.log.LogUtils;

class OtherPaySelectHandler implements OtherPaySelectedListener{
	final UniPay pay;
	OtherPaySelectHandler(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void OtherPaySelect(int paramInt)
	{
		switch (paramInt)
		{
		case 1:
			LogUtils.myLog_i("S211:支付宝控件支付开始...##", "xyf", "Unipay");
			UniPay.startAlipayPluginPay(this.pay);
			break;
		case 2:
			LogUtils.myLog_i("S212:神州付支付开始...##", "xyf", "Unipay");
			UniPay.startShenzhouPay(this.pay);
			break;
		case 3:
			LogUtils.myLog_i("S213:支付宝网页支付开始...##", "xyf", "Unipay");
			UniPay.startAlipayWebPay(this.pay);
			break;
		case 4:
			LogUtils.myLog_i("S32：用户取消支付...##", "xyf", "Unipay");
			this.pay.sendFailedLog("用户取消支付");
			break;	
		case 5:
			LogUtils.myLog_i("S32：用户取消支付...##", "xyf", "Unipay");
			// Case 5 logs the cancel message, but it then clears the pay flag and calls pay()
			// again with every argument read back through the UniPay getters, retrying the same
			// order.
			UniPay.setPayFlag(this.pay, false);
			this.pay.pay(
					UniPay.getContext(this.pay),
					UniPay.getAppId(this.pay),
					UniPay.getCpCode(this.pay),
					UniPay.getCpId(this.pay),
					UniPay.getGoodsName(this.pay),
					UniPay.getGoodsPrice(this.pay),
					UniPay.getVacCode(this.pay),
					UniPay.getCustomCode(this.pay),
					UniPay.getOtherPays(this.pay),
					UniPay.getCallBack(this.pay));
			
		}
	}
}
