/*
 * Handles the SMS payment confirmation. On 1 it shows a progress dialog and posts a message with
 * arg1 set to 5 to UniPay's handler, so the payment continues wherever that handler runs. On 2 it
 * cancels through UniPay.cancelSmsPay.
 */
package com.teltavik.unipay_sdk;

import android.os.Message;

import com.teltavik.dialog.PSmsEnSureDialog.PSmsEnSureResultListener;
import com.teltavik.log.LogUtils;

class SmsResultHandler implements PSmsEnSureResultListener{
	final UniPay pay;
	SmsResultHandler(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void SmsResult(int paramInt)
	{
		Message localMessage;
		if (paramInt == 1)
		{
			this.pay.showProgressDialog("正在支付，请稍候...");
			LogUtils.myLog_i("短代支付开始##", "xyf", "Unipay");
			localMessage = UniPay.getHandler(this.pay).obtainMessage();
			localMessage.arg1 = 5;
			UniPay.getHandler(this.pay).sendMessage(localMessage);
		}else if (paramInt == 2){
			UniPay.cancelSmsPay(this.pay);
		}
	}
}
