/*
 * Listens to the Alipay helper dialog. Only choice 2, the cancel button, reports a failed pay as a
 * user cancel; other choices are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.Alipay.MobileSecurePayHelper.DialogListener;

/**
 * 支付宝取消支付监听器
 */
class PaymentCancelListener implements DialogListener {
    final UniPay pay;

    PaymentCancelListener(UniPay unipay) {
        this.pay = unipay;
    }


    @Override
    public void buttonSelected(int choice) {

        if (choice == 2) {//点击"取消"回调支付结果给游戏方
            pay.sendFailedLog("用户取消支付");
        }

    }

}
