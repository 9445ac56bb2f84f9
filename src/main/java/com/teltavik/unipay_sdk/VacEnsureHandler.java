/*
 * Handles the VAC confirmation dialog. On 1 it checks connectivity, shows a progress dialog,
 * rebuilds the VAC parameters and sends a GET to MultimodeConfig.VAC_URL, with the reply going to
 * a new VacPayRequestListener. On 2 it reports a user cancel.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.PVacEnSureDialog.PVacEnSureResultListener;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

class VacEnsureHandler implements PVacEnSureResultListener{
	final UniPay pay;
	VacEnsureHandler(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void VacResult(int paramInt)
	{
		  if (paramInt == 1)
		    {
		      if (!PhoneInfoTools.isNetAvailable(UniPay.getContext(this.pay)))
		      {
		        LogUtils.myLog_i("S47:状态检测失败，网络连接不可用...##", "xyf", "Unipay");
		        this.pay.sendFailedLog("您的网络连接好像有问题，请重试");
		      }else{
		        LogUtils.myLog_i("S81:开始支付请求...##", "xyf", "Unipay");
		        this.pay.showProgressDialog("正在支付...");
		        // The parameters are rebuilt right before sending and then read back with
		        // getVacParams, so each attempt sends what prepareVacParams just built.
		        UniPay.prepareVacParams(this.pay);
		        UniPay.getAsyncMultimode(this.pay).request(MultimodeConfig.VAC_URL, "GET", 
		          UniPay.getVacParams(this.pay), new VacPayRequestListener(this.pay));
		      }
		    }else if (paramInt == 2){
		      LogUtils.myLog_i("S32：用户取消支付...##", "xyf", "Unipay");
		      this.pay.sendFailedLog("用户取消支付");
		    }
	}
}
