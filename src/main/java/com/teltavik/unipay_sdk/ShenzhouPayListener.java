/*
 * Handles the reply to the Shenzhoufu pay request. The XML reply is parsed into a UniPay3rdRsp and
 * stored on the UniPay, then a ShenzhouPayRunnable is posted to the UI thread to continue the
 * payment.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

/**
 * 请求神州付支付监听
 */
class ShenzhouPayListener implements RequestListener {

	final UniPay pay;

	ShenzhouPayListener(UniPay unipay) {
		this.pay = unipay;
	}

	@Override
	public void onComplete(InputStream response) {
		// The progress dialog is dismissed before parsing, so it is already closed if parserXml
		// throws.
		UniPay.getInstance().DismissProgressDialog();
		UniPay3rdRsp rsp = (UniPay3rdRsp) XMLUtil.parserXml(UniPay3rdRsp.class, response);
		UniPay.setThirdPartyResponse(pay, rsp);
		LogUtils.myLog_i("S214:神州付开始支付##", "paylog", "Unipay");
		((Activity) UniPay.getContext(pay)).runOnUiThread(new ShenzhouPayRunnable(this));
	}

	/**
	 * A failed request ends the pay as a failure, like the other request listeners.
	 */
	@Override
	public void onError(Exception e) {
		pay.sendFailedLog("请求服务器失败...");
	}

}
