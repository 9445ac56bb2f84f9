/*
 * Parses the VAC payment reply into a PayviaVACRsp stored on UniPay and decides the outcome.
 * Success requires a non-null response, hRet "0" and status "00000"; the game then gets a success
 * result and the response's encrypt value is passed to Utilities. Each failed check posts its own
 * runnable to the UI thread. Any exception during this goes to UniPay.handleVacPayException,
 * cancels the countdown timer when there is one and closes the progress dialog.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.PayviaVACRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.tools.Utilities;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

/**
 * vacpay request listener：
 * ①parser the returned xml and mark result
 * ②confirm and tell the result to user
 */
class VacPayRequestListener implements RequestListener{
	final UniPay pay;
	VacPayRequestListener(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void onComplete(InputStream paramInputStream)
	{
		try
		{
			// The dialog is closed before parsing, so each outcome below starts without it.
			this.pay.DismissProgressDialog();
			UniPay.setVacRsp(this.pay, (PayviaVACRsp)XMLUtil.parserXml(PayviaVACRsp.class, paramInputStream));
			if (UniPay.getVacRsp(this.pay) != null)
			{
				if (UniPay.getVacRsp(this.pay).getHRet().equals("0"))
				{
					if (UniPay.getVacRsp(this.pay).getStatus().equals("00000"))
					{
						LogUtils.myLog_i("S31:给游戏发送支付成功回调结果...##","xyf", "Unipay");
						UniPay.sendSuccessResult(this.pay,"支付成功");
						// setEncrypt runs after sendSuccessResult, so an exception from it still
						// reaches the catch after success has already been reported.
						Utilities.getInstances().setEncrypt(UniPay.getVacRsp(this.pay).getEncrypt());
					} else {
						((Activity)UniPay.getContext(this.pay)).runOnUiThread(new VacStatusFailedRunnable(this));
						return;
					}
				} else {
					((Activity)UniPay.getContext(this.pay)).runOnUiThread(new VacHRetFailedRunnable(this));
					return;
				}
			} else {
				((Activity)UniPay.getContext(this.pay)).runOnUiThread(new VacResponseNullRunnable(this));
				return;
			} 
		} catch (Exception localException) {
			LogUtils.myLog_i(localException.getMessage() + "##", "xyf","Unipay");
			UniPay.handleVacPayException(this.pay);
			if (UniPay.getCountDownTimer(this.pay) != null)
			{
				UniPay.getCountDownTimer(this.pay).cancel();
			}
			// The dialog was dismissed at the top unless the exception came from that call, and
			// dismissing again here covers that case.
			this.pay.DismissProgressDialog();
		} 
	}
	/**
	 * Transport errors only send the failure log; no runnable is posted and the timer is not
	 * cancelled on this path.
	 */
	public void onError(Exception paramException)
	{
		this.pay.sendFailedLog("请求服务器失败...");
	}
}
