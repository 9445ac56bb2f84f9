/*
 * Reacts to the exchange-code result dialog; codes 1 and 2 both log and send the same
 * exchange-failed failure log, and any other code does nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ExchangeCodeSuccess.ExchangeCodeSuccessListener;
import com.teltavik.log.LogUtils;

class ExchangeSuccessHandler implements ExchangeCodeSuccessListener{
	final UniPay pay;
	ExchangeSuccessHandler(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void OneSure(int paramInt)
	{
		if (paramInt == 1)
		{
			LogUtils.myLog_i("S33:兑换失败...##", "xyf", "Unipay");
			this.pay.sendFailedLog("兑换失败");
		}else if (paramInt == 2){
			LogUtils.myLog_i("S33:兑换失败...##", "xyf", "Unipay");
			this.pay.sendFailedLog("兑换失败");
		}
	}
}
