/*
 * Acts on the choice from the dialog shown when the SMS charging point is exceeded. Choice 1 opens
 * the first SMS confirmation dialog. Any other choice restarts SMS pay, and an exception from that
 * restart is printed and swallowed.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.dialog.ExceedDialog.ExceedingResultListener;
import com.teltavik.dialog.PSmsEnSureDialog;
import com.teltavik.dialog.SmsEnSureDialog;
import com.teltavik.log.LogUtils;

/**
 * 超过短信计费点监听器
 */
class ExceedingListener implements ExceedingResultListener {

    final UniPay pay;

    ExceedingListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void result(int choice) {
        if (1 == choice) {//选择继续
            //判断竖屏还是横屏
            if (((Activity) UniPay.getContext(pay)).getRequestedOrientation() == 0) {
                // Requested orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so
                // landscape uses SmsEnSureDialog with SmsResultListener. Every other orientation
                // uses PSmsEnSureDialog with SmsResultHandler.
                LogUtils.myLog_i("S11:01展示第一次确认界面##", "paylog", "Unipay");
                // The amount is divided by 100.0 for display, so 150 is shown as "1.5".
                new SmsEnSureDialog(UniPay.getContext(pay), UniPay.getTitle(pay), UniPay.getProductName(pay), UniPay.getDescription(pay), UniPay.getOrderNo(pay),
                        String.valueOf(UniPay.getAmount(pay) / 100.0), new SmsResultListener(pay)).show();
            } else {
                LogUtils.myLog_i("S11:02展示第一次确认界面##", "paylog", "Unipay");
                new PSmsEnSureDialog(UniPay.getContext(pay), UniPay.getTitle(pay), UniPay.getProductName(pay), UniPay.getDescription(pay), UniPay.getOrderNo(pay),
                        String.valueOf(UniPay.getAmount(pay) / 100.0), new SmsResultHandler(pay)).show();
            }

        } else {//返回重新
            try {
                UniPay.restartSmsPay(pay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
