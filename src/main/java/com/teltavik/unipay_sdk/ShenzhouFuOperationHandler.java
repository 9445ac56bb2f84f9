/*
 * Acts on the card-payment dialog. Code 1 reports a user cancel, 2 reopens the amount selection
 * dialog with a new MoneySelectedListener, and 3 submits the bean's card type, number, password
 * and amount through UniPay.payViaShenzhou. Other codes are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.beans.ShenzhouParamsBean;
import com.teltavik.dialog.ShenzhouFuDialog.ShenzhouFuListener;
import com.teltavik.dialog.ShenzhouFuMoneySeletedDialog;
import com.teltavik.log.LogUtils;

class ShenzhouFuOperationHandler implements ShenzhouFuListener{
	final UniPay pay;
	ShenzhouFuOperationHandler(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void opearation(int paramInt, ShenzhouParamsBean paramShenzhouParamsBean)
	{
		if (paramInt == 1)
		{
			LogUtils.myLog_i("S32：用户取消支付...##", "xyf", "Unipay");
			this.pay.sendFailedLog("用户取消支付");
		}else if (paramInt == 2){
			new ShenzhouFuMoneySeletedDialog(UniPay.getContext(this.pay), new MoneySelectedListener(this.pay)).show();
			LogUtils.myLog_i("用户返回##", "xyf", "Unipay");
		}else if (paramInt == 3)
			UniPay.payViaShenzhou(this.pay, paramShenzhouParamsBean.getCardType(), paramShenzhouParamsBean.getCardNo(), paramShenzhouParamsBean.getCardPassWord(), paramShenzhouParamsBean.getPayMoney());
		
	}
}
