/*
 * Acts on the SMS confirmation dialog. Result 1 shows progress and starts SMS pay through the
 * UniPay handler, and result 2 restarts SMS pay.
 */
package com.teltavik.unipay_sdk;

import android.os.Message;

import com.teltavik.dialog.SmsEnSureDialog.SmsEnSureResultListener;
import com.teltavik.log.LogUtils;

/**
 * 短代确认对话框监听器
 */
class SmsResultListener implements SmsEnSureResultListener {
    final UniPay pay;

    SmsResultListener(UniPay unipay) {
        this.pay = unipay;
    }

    //短代支付
    @Override
    public void SmsResult(int result) {
        if (result == 1) {//确认支付
            pay.showProgressDialog("正在支付，请稍候...");
            LogUtils.myLog_i("短代支付开始##", "paylog", "Unipay");
            Message msg = UniPay.getHandler(pay).obtainMessage();
            // arg1 5 selects the handler's action, and obtainMessage ties the message to that same
            // handler.
            msg.arg1 = 5;
            UniPay.getHandler(pay).sendMessage(msg);
        } else if (result == 2) {
            UniPay.restartSmsPay(pay);
        }

    }
}
