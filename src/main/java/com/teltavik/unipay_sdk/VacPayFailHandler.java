/*
 * Handles the VAC payment failure dialog. Code 1 retries by rebuilding the VAC parameters and
 * resending the same GET as VacEnsureHandler with a new VacPayRequestListener, and code 2 sends a
 * return-to-game failure log.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacPayFailDialog.VacPayFailListener;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;

class VacPayFailHandler implements VacPayFailListener{
	final UniPay pay;
	VacPayFailHandler(UniPay paramUniPay){
		this.pay=paramUniPay;
	}
	public void VacFailOperation(int paramInt)
	{
		if (paramInt == 1)
		{
			LogUtils.myLog_i("S91:重新支付...##", "xyf", "Unipay");
			this.pay.showProgressDialog("正在支付...");
			UniPay.prepareVacParams(this.pay);
			// Unlike the first attempt in VacEnsureHandler, no connectivity check comes before
			// this retry.
			UniPay.getAsyncMultimode(this.pay).request(MultimodeConfig.VAC_URL, "GET", UniPay.getVacParams(this.pay),new VacPayRequestListener(this.pay));
		}else if (paramInt == 2)
		{
			LogUtils.myLog_i("S92:返回游戏...##", "xyf", "Unipay");
			this.pay.sendFailedLog("返回游戏");
		}
	}
}
