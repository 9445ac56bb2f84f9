/*
 * Handles the server reply to the phone-number lookup. The stream is parsed, and the first phonems
 * row gives the result, the phone number (read from desc), HRet, IMSI, password and user type. In
 * the phone flow, result 0 or 2 saves the number and continues the pay, and anything else fails.
 * Otherwise the IMSI, the number's validity and the other-pay flag choose between first
 * confirmation, SMS confirmation, the third-party response, registration and a register-failure
 * runnable. Null input, a failed parse, exceptions and request errors each report a failure.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.util.Log;

import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

/**
 * 获取手机号的监听器
 */
class PhoneNumberListener implements RequestListener {

    final UniPay pay;

    PhoneNumberListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void onComplete(InputStream response) {
        DataAdapter de;

        WoRowData row;
        // The loading dialog is cancelled before the null check, so it also closes on the early
        // return.
        if (UniPay.getLoadingDialog(pay) != null) {
            UniPay.getLoadingDialog(pay).cancel();
        }
        if (response != null) {
            // 如果获取数据不为空调用全网通的解析方式将数据解析出来。
            de = pay.getDataFromInputStream(response);
        } else {
            //获取数据为空
            pay.sendFailedLog("获取数据失败");
            return;
        }
        if (de != null) {
            try {
                // Only row 0 is read; if the rows list is empty, elementAt throws, and the catch
                // below reports a failed fetch.
                row = (WoRowData) DataUtil.getTableData(de, "phonems").rows.elementAt(0);// 得到一行数据
                int result = DataUtil.getInt(row, "result");//处理结果
                String mdn = DataUtil.getString(row, "desc");
                int hRet = DataUtil.getInt(row, "HRet");//服务器处理结果
                String imsi = DataUtil.getString(row, "Imsi");//imsi
                String Passwd = DataUtil.getString(row, "Passwd");//密码
                int Usertype = DataUtil.getInt(row, "Usertype");//用户类型
                // The user type is stored before any branch, so it is set even when the result
                // later counts as a failure.
                UniPay.setUsertype(pay, Usertype);
                Log.v("paylog", "result:" + result + ";desc:" + mdn + ";HRet:" + hRet + ";Imsi:" + imsi + ";Passwd:***" + ";Usertype:" + Usertype);
                if (UniPay.isPhoneFlow(pay)) {
                    if (result == 0 || result == 2) {//成功
                        MultimodeConfig.setPhone(mdn);//保存手机号
                        UniPay.continuePay(pay);//继续下一步
                    } else {//失败
                        pay.sendFailedLog("获取号码失败");
                    }

                } else {
                    // An IMSI containing "46001" with an invalid desc number, outside other pay,
                    // returns to the first confirmation page whatever the result is. This check
                    // reads currentInstance(), while the other-pay check below reads
                    // getInstance().
                    if (imsi != null && imsi.contains("46001") && !UniPay.isValidPhone(mdn) && !UniPay.currentInstance().isOtherPay()) {
                        //显示第一次确认支付页面
                        LogUtils.myLog_i("第一次确认支付页面##", "paylog", "Unipay");
                        ((Activity) UniPay.getContext(pay)).runOnUiThread(new FirstConfirmRunnable(this));
                    } else {
                        if (result == 0 || result == 2) {//获取手机号成功
                            MultimodeConfig.setPhone(mdn);//保存手机号
                            if (UniPay.getInstance().isOtherPay()) {//其他第三方支付
                                UniPay.setThirdPartyResponse(pay, UniPay.getThirdPartyRsp(pay));
                            } else {
                                UniPay.startSmsConfirm(pay);
                            }
                        } else if (result == 1) {//普通用户注册
                            // Result 1 saves the returned IMSI in MultimodeConfig before
                            // requestRegister runs.
                            LogUtils.myLog_i("普通用户注册请求##", "paylog", "Unipay");
                            MultimodeConfig.setImsi(imsi);
                            UniPay.requestRegister(pay);
                        } else if (result == 3) {//失败
                            // Result 3 closes the progress dialog and shows the failure on the UI
                            // thread. A result other than 0 to 3 reaches no callback at all.
                            pay.DismissProgressDialog();
                            ((Activity) UniPay.getContext(pay)).runOnUiThread(new RegisterFailRunnable(this));
                        }
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
                pay.sendFailedLog("获取数据失败");
            }
        } else {
            //解析数据失败
            pay.sendFailedLog("解析数据失败");
        }
    }

    @Override
    public void onError(Exception e) {
        // The loading dialog is cancelled and the failure is reported.
        if (UniPay.getLoadingDialog(pay) != null) {
            UniPay.getLoadingDialog(pay).cancel();
        }
        pay.sendFailedLog("请求服务器失败...");
    }
}
