/*
 * Handles the server reply to a registration request by parsing the stream into a data table and
 * reading the first row of its "register" table. On success it saves the user type and opens the
 * pay page. Null input, unparsable data, a nonzero result or an exception while reading each ends
 * in a failure log or a failure runnable on the UI thread.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.util.Log;

import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;

class RegisterResponseListener implements AsyncMultimode.RequestListener {
	final UniPay pay;

	RegisterResponseListener(UniPay pay) {
		this.pay = pay;
	}

	@Override
	public void onComplete(InputStream input) {
		if (input == null) {
			this.pay.sendFailedLog("获取数据失败");
			return;
		}
		DataAdapter adapter = this.pay.getDataFromInputStream(input);
		if (adapter == null) {
			this.pay.sendFailedLog("解析数据失败");
			return;
		}
		try {
			// Only the first row is read; if this lookup throws, the catch below reports failure.
			WoRowData rowData = (WoRowData) DataUtil.getTableData(
					adapter, "register").rows.elementAt(0);
			int result = DataUtil.getInt(rowData, "result");
			String desc = DataUtil.getString(rowData, "desc");
			String phoneNum = DataUtil.getString(rowData, "phoneNum");
			int userType = DataUtil.getInt(rowData, "Usertype");
			Log.v("xyf", "result:" + result + ";desc:" + desc +
					";phoneNum:" + phoneNum + ";Usertype:" + userType);
			if (result == 0) {
				// A null, empty or eleven-zero phone number leaves the stored phone unchanged.
				if (!(phoneNum == null || phoneNum.equals("") || phoneNum
						.equals("00000000000"))) {
					MultimodeConfig.setPhone(phoneNum);
				}
				UniPay.saveUserType(this.pay, userType);
				LogUtils.myLog_i("展示第三方支付界面##", "xyf", "Unipay");
				UniPay.showPayPage(this.pay, UniPay.getPayData(this.pay));
			} else {
				LogUtils.myLog_i("普通用户注册失败##", "xyf", "Unipay");
				((Activity) UniPay.getActivity(this.pay))
						.runOnUiThread(new RegisterFailedRunnable(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.myLog_i("普通用户注册失败##", "xyf", "Unipay");
			this.pay.sendFailedLog("普通用户注册失败");
		}
	}

	@Override
	public void onError(Exception exception) {
		this.pay.sendFailedLog("请求服务器失败...");
	}
}
