/*
 * Reacts to the choice made in the wap Alipay unknown-result dialog. Choices 1 and 2 both log the
 * same step and pass the bound UniPay to UniPay.handleUnknownWapResult, and any other value does
 * nothing.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.AlipayWebViewDialog.AilpayWebListener;
import com.teltavik.log.LogUtils;

/**
 * wap支付宝未知支付对话框监听器
 */
class AlipayWebOperationListener implements AilpayWebListener {
    final UniPay pay;

    AlipayWebOperationListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void opearation(int choice) {
        if (choice == 1) {
            LogUtils.myLog_i("S31:wap支付宝未知支付结果##", "paylog", "Unipay");
            UniPay.handleUnknownWapResult(pay);
        } else if (choice == 2) {
            LogUtils.myLog_i("S31:wap支付宝未知支付结果##", "paylog", "Unipay");
            UniPay.handleUnknownWapResult(pay);
        }
    }

}
