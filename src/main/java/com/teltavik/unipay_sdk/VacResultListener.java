/*
 * Acts on the VAC confirmation dialog. On confirm it checks the network, shows progress, clears
 * pending state and sends a GET to the VAC URL with the pay's request parameters, handled by
 * VacPayRequestListener. Cancel reports a user cancel.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.VacEnSureDialog.VacEnSureResultListener;
import com.teltavik.log.LogUtils;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.tools.PhoneInfoTools;

/**
 * VAC支付确认对话框监听器
 */
class VacResultListener implements VacEnSureResultListener {

    final UniPay pay;

    VacResultListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void VacResult(int result) {
        if (result == 1) {
            //1.检测手机网络连接，看手机是否已经连接上网络，如果没有网络则提示
            if (!PhoneInfoTools.isNetAvailable(UniPay.getContext(pay))) {
                // Without a network the pay ends as a failure before any progress dialog or
                // request.
                LogUtils.myLog_i("S47:状态检测失败，网络连接不可用...##", "paylog", "Unipay");
                pay.sendFailedLog("您的网络连接好像有问题，请重试");
                return;
            }
            LogUtils.myLog_i("S29:开始支付请求...##", "paylog", "Unipay");
            pay.showProgressDialog("正在支付...");
            UniPay.clearPendingState(pay);
            // The reply goes to a new VacPayRequestListener bound to the same UniPay.
            UniPay.getHttpClient(pay).request(MultimodeConfig.VAC_URL, "GET", UniPay.getRequestParams(pay), new VacPayRequestListener(pay));//支付请求
        } else if (result == 2) {//点击"取消"回调支付结果给游戏方
            LogUtils.myLog_i("S32：用户取消支付...##", "paylog", "Unipay");
            pay.sendFailedLog("用户取消支付");
        }

    }

}
