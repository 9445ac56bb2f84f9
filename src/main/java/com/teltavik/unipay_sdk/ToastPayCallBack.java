/*
 * Pay result callback for MainActivity that ignores the return code and shows the result message
 * as a toast.
 */
package com.teltavik.unipay_sdk;

import android.widget.Toast;

import com.teltavik.unipay_sdk.UniPay.UniPayCallBack;

class ToastPayCallBack implements UniPayCallBack{
	final MainActivity activity;
	ToastPayCallBack(MainActivity paramMainActivity){
		this.activity = paramMainActivity;
	}
	@Override
	public void PayResult(int retCode, String retMessage) {
		Toast.makeText(this.activity,retMessage, 1000).show();

	}

}
