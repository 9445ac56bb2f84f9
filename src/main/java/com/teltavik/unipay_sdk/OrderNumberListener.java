/*
 * Handles the reply to the order-number request. On success the XML reply is parsed into a
 * UniPay3rdRsp, stored on the UniPay, and a PayResultRunnable is posted to the UI thread. On
 * error, a ShowOrderErrorRunnable is posted instead. Both paths dismiss the progress dialog first.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;

/***
 *生成订单号的监听器
 *
 */
class OrderNumberListener implements RequestListener {
    final UniPay pay;

    OrderNumberListener(UniPay pay) {
        this.pay = pay;
    }


    @Override
    public void onComplete(InputStream response) {
        // The progress dialog is dismissed on both UniPay.getInstance() and pay.
        UniPay.getInstance().DismissProgressDialog();
        UniPay3rdRsp rsp = (UniPay3rdRsp) XMLUtil.parserXml(UniPay3rdRsp.class, response);
        UniPay.setThirdPartyResponse(pay, rsp);//保存起来，下一步需要使用
        pay.DismissProgressDialog();
        ((Activity) UniPay.getContext(pay)).runOnUiThread(new PayResultRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        pay.DismissProgressDialog();
        LogUtils.myLog_i("获取订单号失败##", "paylog", "Unipay");
        ((Activity) UniPay.getContext(pay)).runOnUiThread(new ShowOrderErrorRunnable(this));
    }

}
