/*
 * Receives the server's reply to a payment status check, stores the parsed CheckAliPayRsp on the
 * UniPay object and hides the progress dialog. Judging the result is left to
 * CheckAliPayResultRunnable on the UI thread.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.CheckAliPayRsp;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

/**
 * Check AliPay 's status from the server
 */
class CheckAliPayListener implements RequestListener{
	final UniPay pay;
	CheckAliPayListener(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void onComplete(InputStream paramInputStream)
	{
		UniPay.setCheckAliPayRsp(this.pay, (CheckAliPayRsp)XMLUtil.parserXml(CheckAliPayRsp.class, paramInputStream));
		// The dialog is dismissed before the result runnable is posted, so the check result is
		// judged with the dialog already closed.
		this.pay.DismissProgressDialog();
		((Activity)UniPay.getContext(this.pay)).runOnUiThread(new CheckAliPayResultRunnable(this));
	}
	/**
	 * Transport errors only send the failure log and post nothing to the UI thread.
	 */
	public void onError(Exception paramException){
		this.pay.sendFailedLog("请求服务器失败...");
	}
}
