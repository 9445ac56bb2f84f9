/*
 * Android countdown that calls UniPay.onCountDownTick on every tick and does nothing when it
 * finishes; the longs are the total time and the tick interval.
 */
package com.teltavik.unipay_sdk;

import android.os.CountDownTimer;

class PayCountDownTimer extends CountDownTimer{
	final UniPay pay;
	public PayCountDownTimer(UniPay paramUniPay,long paramLong1, long paramLong2)
	{
		super(paramLong1, paramLong2);
		this.pay = paramUniPay;
	}
	@Override
	public void onFinish()
	{
	}
	@Override
	public void onTick(long paramLong)
	{
		UniPay.onCountDownTick(this.pay);
	}
}
