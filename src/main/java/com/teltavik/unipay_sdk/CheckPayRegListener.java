/*
 * Handles the server reply to the pay-registration check. The stream is parsed into a table, and
 * its first checkPayReg row becomes a CheckPayReg stored on the UniPay. That stored value then
 * picks the next step. A null stream, a failed parse, a null stored value, HRet 1, an exception or
 * a request error each end in sendFailedLog. smsUp 1 or a nonzero Status leads to SMS
 * registration. Otherwise the phone number is saved: usertype 0 shows the pay dialog on the UI
 * thread, and any other type reuses the stored third-party response.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.util.Log;

import com.teltavik.beans.CheckPayReg;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

/**
 * 检查支付注册信息的请求监听器
 */
class CheckPayRegListener implements AsyncMultimode.RequestListener {

    final UniPay pay;

    CheckPayRegListener(UniPay unipay) {
        this.pay = unipay;
    }

    @Override
    public void onComplete(InputStream response) {
        DataAdapter de = null;
        // A null stream is reported and returns at once, so nothing below runs and no CheckPayReg
        // is stored.
        if (response != null) {
            de = pay.getDataFromInputStream(response);//全网数据解析
        } else {
            LogUtils.myLog_i("获取数据失败##", "paylog", "Unipay");
            pay.sendFailedLog("获取数据失败");
            Log.v("paylog", "response");
            return;
        }
        try {
            if (de != null) {
                WoRowData row;
                // Only row 0 is read; if the rows list is empty, elementAt throws, and the catch
                // below reports the exception message.
                row = (WoRowData) DataUtil.getTableData(de, "checkPayReg").rows.elementAt(0);
                String imsi = DataUtil.getString(row, "Imsi");
                int smsUp = DataUtil.getInt(row, "smsUp");
                int HRet = DataUtil.getInt(row, "HRet");
                String mdn = DataUtil.getString(row, "Mdn");
                String passwd = DataUtil.getString(row, "Passwd");
                int usertype = DataUtil.getInt(row, "Usertype");
                int status = DataUtil.getInt(row, "Status");
                // The password is written to the log as asterisks while the other fields are
                // logged as received.
                Log.v("paylog", "imsi:" + imsi + ";smsUp:" + smsUp + ";HRet:" + HRet + ";mdn:" + mdn + ";passwd:***" + ";usertype:" + usertype + ";status:" + status);
                UniPay.setCheckPayReg(pay, new CheckPayReg(imsi, mdn, passwd, smsUp, HRet, status, usertype));
            } else {
                LogUtils.myLog_i("获取数据失败##", "paylog", "Unipay");
                pay.sendFailedLog("获取数据失败");
                Log.v("paylog", "de");
            }
            // These checks run in order, so HRet 1 wins over smsUp 1, and smsUp 1 wins over
            // Status. For example, HRet 0, smsUp 0 and Status 2 leads to SMS registration.
            if (UniPay.getCheckPayReg(pay) == null) {
                LogUtils.myLog_i("获取数据为空##", "paylog", "Unipay");
                pay.sendFailedLog("获取数据为空");
            } else if (UniPay.getCheckPayReg(pay).getHRet() == 1) {
                LogUtils.myLog_i("服务器请求失败!##", "paylog", "Unipay");
                pay.sendFailedLog("服务器请求失败!");
            } else if (UniPay.getCheckPayReg(pay).getSmsUp() == 1) {
                LogUtils.myLog_i("S24:短信上行注册用户##", "paylog", "Unipay");
                //需要短信上行发送用户注册信息，才能进行支付操作
                UniPay.showSmsRegister(pay);
            } else if (UniPay.getCheckPayReg(pay).getStatus() != 0) {
                LogUtils.myLog_i("S24:短信上行注册用户##", "paylog", "Unipay");
                UniPay.showSmsRegister(pay);
            } else {
                MultimodeConfig.setPhone(UniPay.getCheckPayReg(pay).getMdn());//保存服务器返回的手机号
                UniPay.setUsertype(pay, UniPay.getCheckPayReg(pay).getUsertype());
                // Usertype 0 shows the pay dialog through a Runnable built from this listener, and
                // the cast requires the UniPay context to be an Activity.
                if (UniPay.getCheckPayReg(pay).getUsertype() == 0) {
                    ((Activity) UniPay.getContext(pay)).runOnUiThread(new ShowPayDialogRunnable(this));
                } else {
                    LogUtils.myLog_i("第三方支付##", "paylog", "Unipay");
                    //设置返回值，后面直接用
                    UniPay.setThirdPartyResponse(pay, UniPay.getThirdPartyRsp(pay));
                }
            }
        } catch (Exception e) {
            LogUtils.myLog_i("服务器请求失败!##", "paylog", "Unipay");
            pay.sendFailedLog(e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed request ends the pay with the same failure message used by the phone-number and
        // Shenzhoufu listeners.
        pay.sendFailedLog("请求服务器失败...");
    }


}
