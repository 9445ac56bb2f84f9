/*
 * Handles the redeem-check reply by storing the parsed CheckRedeemRsp on the UniPay object and
 * closing the progress dialog, then giving the UI thread a passed, failed or parse-error runnable.
 * The check passes only when both hRet and checkResult equal "0"; a null response or any other
 * hRet counts as a parse error.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.tools.CheckRedeemRsp;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

class CheckRedeemListener implements RequestListener{
	final UniPay pay;
	CheckRedeemListener(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void onComplete(InputStream paramInputStream)
	{
		UniPay.setCheckRedeemRsp(this.pay, (CheckRedeemRsp)XMLUtil.parserXml(CheckRedeemRsp.class, paramInputStream));
		this.pay.DismissProgressDialog();
		// The null test short-circuits, so getHRet is never called on a missing response, and the
		// "0".equals form also accepts a null hRet without throwing.
		if ((UniPay.getCheckRedeemRsp(this.pay) != null) && (("0".equals(UniPay.getCheckRedeemRsp(this.pay).getHRet()))))
		{
			// Once hRet is "0", checkResult decides: "0" passes and any other value fails.
			if (UniPay.getCheckRedeemRsp(this.pay).getCheckResult().equals("0"))
				((Activity)UniPay.getContext(this.pay)).runOnUiThread(new RedeemCheckPassedRunnable(this));
			else
				((Activity)UniPay.getContext(this.pay)).runOnUiThread(new RedeemCheckFailedRunnable(this));
			return;
		}
		this.pay.DismissProgressDialog();
		LogUtils.myLog_i("S542:服务器解析失败...##", "xyf", "Unipay");
		((Activity)UniPay.getContext(this.pay)).runOnUiThread(new RedeemParseErrorRunnable(this));
	}
	/**
	 * Transport errors only send the failure log.
	 */
	public void onError(Exception paramException) {
		this.pay.sendFailedLog("请求服务器失败...");
	}
}
