/*
 * Reacts to the exchange-code success dialog. Results 1 and 2 both log the return to the game and
 * show a success message through UniPay.showMessage; other results are ignored.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.ExchangeCodeSuccess.ExchangeCodeSuccessListener;
import com.teltavik.log.LogUtils;

/**
 * 兑换确认框监听器
 */
class ExchangeSuccessListener implements ExchangeCodeSuccessListener {

    final UniPay pay;

    ExchangeSuccessListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void OneSure(int result) {
        if (result == 1) {
            LogUtils.myLog_i("S31:用户兑换成功返回游戏...##", "paylog", "Unipay");
            UniPay.showMessage(pay, "兑换成功");
        } else if (result == 2) {
            LogUtils.myLog_i("S31:用户兑换成功返回游戏...##", "paylog", "Unipay");
            UniPay.showMessage(pay, "兑换成功");
        }
    }

}
