/*
 * Dispatches the button pressed in the first confirmation dialog. Choice 1 clears the other-pay
 * flag and starts the normal pay flow, and 2 reports a user cancel. Choice 3 either returns result
 * code 6 to the game when MultimodeConfig allows other pay, or sets the flag and checks
 * third-party conditions. Choice 6 starts exchange-code pay, and other values do nothing.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.dialog.ExchangeCodeDialog;
import com.teltavik.dialog.PExchangeCodeDialog;
import com.teltavik.dialog.PUnipayEnsureOneDialog.PUniPayOneSureListener;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

/***
 * 一次确认对话框监听器
 *
 */
class OneSureListener implements PUniPayOneSureListener {

    final UniPay pay;

    OneSureListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void OneSure(int choice) {

        if (choice == 1) {
            pay.showProgressDialog("正在鉴权，请稍后...");
            // The flag is set on the UniPay.getInstance() object, not on pay. PhoneNumberListener
            // later reads it there to choose between SMS confirmation and the third-party
            // response.
            UniPay.getInstance().setOtherPay(false);
            UniPay.startPayFlow(pay);
        } else if (choice == 2) {//用户取消，回调给游戏支付结果
            LogUtils.myLog_i("S32：用户取消支付...##", "paylog", "Unipay");
            pay.sendFailedLog("用户取消支付");
        } else if (choice == 3) {//其他第三方支付
            if (MultimodeConfig.getOtherpay()) {//返回给游戏方继续
                LogUtils.myLog_i("其他第三方支付##", "paylog", "Unipay");
                // Code 6 goes straight to the game's result listener before finishPay, and no
                // progress dialog is shown on this path.
                UniPay.getPayResultListener(pay).PayResult(6, "其他第三方支付");
                UniPay.finishPay(pay);
            } else {
                pay.showProgressDialog("正在鉴权，请稍后...");
                LogUtils.myLog_i("第三方支付检查支付条件##", "paylog", "Unipay");
                UniPay.getInstance().setOtherPay(true);
                pay.otherPayChoice();//检查支付条件
            }

        } else if (choice == 6) {//兑换码支付
            LogUtils.myLog_i("S22:兑换码开始##", "paylog", "Unipay");
            // The checking status is cleared before checkStatus runs the phone-environment check.
            UniPay.setCheckingStatus(pay, false);

            // Exchange codes are offered only when the environment check passes and isUnicomCard
            // accepts the stored IMSI; each failing case reports its own message.
            if (pay.checkStatus()) {//校验手机环境
                //联通卡才支持兑换码的
                if (PhoneInfoTools.isUnicomCard(MultimodeConfig.getImsi())) {//检测是否为中国联通
                    //判断竖屏还是横屏
                    if (((Activity) UniPay.getContext(pay)).getRequestedOrientation() == 0) {

                        LogUtils.myLog_i("S11:01展示第一次确认界面##", "paylog", "Unipay");
                        // The amount is passed as its raw number in a string and is not divided by
                        // 100.0 as in the SMS dialogs.
                        new ExchangeCodeDialog(UniPay.getContext(pay), UniPay.getOrderNo(pay),
                                "" + UniPay.getAmount(pay), UniPay.getProductName(pay), new ExchangeCodeHandler(pay)).show();

                    } else {
                        LogUtils.myLog_i("S11:02展示第一次确认界面##", "paylog", "Unipay");
                        new PExchangeCodeDialog(UniPay.getContext(pay), UniPay.getOrderNo(pay),
                                "" + UniPay.getAmount(pay), UniPay.getProductName(pay), new ExchangeCodeHandler(pay)).show();
                    }

                } else {//非联通
                    pay.sendFailedLog("非联通号码无法兑换");//回调结果给游戏方
                }
            } else {
                pay.sendFailedLog("手机网络或者配置错误");//手机网络状态有问题，回调给游戏方结果
            }
        }

    }

}
