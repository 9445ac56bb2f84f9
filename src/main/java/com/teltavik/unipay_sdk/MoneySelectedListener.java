/*
 * Reacts to the Shenzhoufu amount-selection dialog. Choice 1 reports a user cancel, and 2
 * re-applies the stored third-party response to go back. Choice 3 opens the Shenzhoufu dialog for
 * the chosen amount with a ShenzhouFuOperationHandler.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ShenzhouFuDialog;
import com.teltavik.dialog.ShenzhouFuMoneySeletedDialog.MoneySeletedDialog;
import com.teltavik.log.LogUtils;

/**
 * 神州付选择金额目
 */
class MoneySelectedListener implements MoneySeletedDialog {

    final UniPay pay;

	MoneySelectedListener(UniPay unipay) {
		this.pay = unipay;
	}

	@Override
	public void SeletedMoney(int choice, String money) {
		if (choice == 1) {//支付取消
			LogUtils.myLog_i("S32：用户取消支付...##", "paylog", "Unipay");
	    	pay.sendFailedLog("用户取消支付");
		} else if (choice == 2) {//返回上级菜单
			LogUtils.myLog_i("用户返回##", "paylog", "Unipay");
			UniPay.setThirdPartyResponse(pay, UniPay.getThirdPartyRsp(pay));
		} else if (choice == 3) {//某一个金额被选中
			new ShenzhouFuDialog(UniPay.getContext(pay),money,new ShenzhouFuOperationHandler(pay)).show();
		}

	}

}
