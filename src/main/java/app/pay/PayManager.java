/*
 * Runs two paid flows, a monthly subscription and a single-book purchase, from server order to
 * granted state. startPayment or startOrderPayment records the mode, the activity and the SDK
 * codes, then asks the server for an order. The order reply (case 36 or 37) starts the payment SDK
 * with payCallback. After the SDK answers, resultHandler checks the state according to mode. Cases
 * 25 and 3 then either close the activity with RESULT_OK or retry on a timer until the retries run
 * out.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.teltavik.beans.CPCodeBean;
import com.teltavik.beans.PayValueBean;
import com.teltavik.tools.MultimodeConfig;
import com.teltavik.unipay_sdk.UniPay;
import com.teltavik.unipay_sdk.UniPay.UniPayCallBack;

import java.util.Timer;

import qd.cb.R;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.book.response.BookHttpService;
import app.book.response.BuyResult;
import app.book.response.MonthStateResult;
import app.book.response.PayResult;
import app.view.ProgressHelper;
import app.view.ToastHelper;

public final class PayManager implements AHttpListener{

	private CPCodeBean cpCode;
	private PayValueBean payValue;
	private final String valueOne = "1";
	private final String valueZero = "0";
	/**
	 * Selects what PayStatusHandler queries: "1" for a single book, "0" for the monthly flow.
	 */
	String mode = "1";
	String bookId;
	Activity activity;
	BookDetail book;
	String orderId;
	UniPayCallBack payCallback = new PayCallback(this);

	/**
	 * At most seven polls before the user is told authorization failed.
	 */
	private int retryCount = 7;

	// Polls the pay state again with a growing delay until the retries are used up.
	private void retryQuery() {
		retryCount -= 1;
		if (retryCount >= 0) {
			// The delay grows 10 s per try. The first call leaves 6 and waits 20 s, the next waits
			// 30 s, up to 80 s when the count reaches 0. The eighth call drops below zero and
			// gives up.
			timer.schedule(new RetryTask(this), (80 - retryCount * 10) * 1000);
		} else {
			ProgressHelper.dismiss();
			ToastHelper.getInstance().showToast(activity, R.string.auth_error);
		}
	}
	
	Handler dismissHandler = new DismissHandler(this);
	
	/**
	 * One timer thread serves every retry of this manager; RetryTask cancels it once the activity
	 * is finishing.
	 */
	Timer timer = new Timer();
	/**
	 * Created with the manager, so the manager must be built on a thread with a Looper. RetryTask
	 * posts through it to leave the timer thread.
	 */
	Handler resultHandler = new PayStatusHandler(this);

	/**
	 * Monthly flow: mode "0", then the server order request. The progress dialog stays until the
	 * order reply arrives.
	 */
	public void startPayment(Activity _activity) {
		this.mode = valueZero;
		this.activity = _activity;
		cpCode = new CPCodeBean("906465664220130620143540841900", "9064656642", "86006622");
		payValue = new PayValueBean("130626006375", "906465664220130620143540841900003");
		ProgressHelper.show(activity, R.string.auth);
		BookHttpService.getInstance().requestMonthlyPurchase(this);
	}

	/**
	 * Single-book flow: mode "1" and bookId are what PayStatusHandler later queries with.
	 */
	public void startOrderPayment(Activity _activity, String bookId) {
		this.bookId = bookId;
		this.mode = valueOne;
		this.activity = _activity;
		cpCode = new CPCodeBean("906465664220130620143540841900", "9064656642", "86006622");
		payValue = new PayValueBean("130626006376", "906465664220130620143540841900004");
		ProgressHelper.show(activity, R.string.auth);
		BookHttpService.getInstance().buyBook(this, bookId);
	}
	
	/**
	 * The book goes back to the caller as the "book_id" extra of a successful result.
	 */
	public void setBook(BookDetail book) {
		this.book = book;
	}

	@Override
	public void onError(long requestId, Bundle data) {
		// Any failed request, whether the order or a status check, closes the dialog and shows a
		// network error.
		ProgressHelper.dismiss();
		ToastHelper.getInstance().showToast(activity, R.string.network_error);
	}

	@Override
	public void onResult(long requestId, Bundle data, AHandledResult resultData) {

		switch ((int) requestId) {
		
		case 25:
			if (resultData != null) {
				BuyResult buyResult = (BuyResult) resultData.mObj;
				if (buyResult.isSuccess()) {
					// A buy value of "1" means the purchase is granted; anything else is polled
					// again.
					if (buyResult.buy != null && buyResult.buy.equals(valueOne)) {
						ProgressHelper.dismiss();
						ToastHelper.getInstance().showToast(activity, 2131230769);
						Intent intent = new Intent();
						intent.putExtra("book_id", book);
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else {
						retryQuery();
					}
				} else {
					ProgressHelper.dismiss();
					ToastHelper.getInstance().showToast(activity, R.string.network_error);
				}
			} else {
				ProgressHelper.dismiss();
			}
			break;
		case 36:
			// Order reply: keep the payment id for the status report, set the SDK callback URL,
			// then open the SDK payment screen.
			PayResult orderPay = (PayResult) resultData.mObj;
			if (orderPay.isSuccess()) {
				MultimodeConfig.setCallbackUrl(orderPay.reurl);
				this.orderId = orderPay.payId;
				UniPay.getInstance().setPaySelected(true, true);
				// The amount is 350 here and 1000 in the next case; apart from that and one
				// product label, the calls are identical.
				UniPay.getInstance().pay(activity, "示例出版社", "云中书城精品书", "0000-00000000", "电子书产品", 350, payValue, cpCode, orderPay.payId, payCallback);
			}
			// Dismissed in both branches, so a failed order only closes the dialog.
			ProgressHelper.dismiss();
			break;

		case 37:
			PayResult monthPay = (PayResult) resultData.mObj;
			if (monthPay.isSuccess()) {
				MultimodeConfig.setCallbackUrl(monthPay.reurl);
				this.orderId = monthPay.payId;
				UniPay.getInstance().setPaySelected(true, true);
				UniPay.getInstance().pay(activity, "示例出版社", "云中书城精品书", "0000-00000000", "书城包月服务", 1000, payValue, cpCode, monthPay.payId, payCallback);
			}
			ProgressHelper.dismiss();
			break;

		case 3:
			MonthStateResult state = (MonthStateResult) resultData.mObj;
			if (state.isSuccess()) {
				// A monthState of "1" means the subscription is active; otherwise the state is
				// polled again.
				if ("1".equals(state.monthState)) {
					ToastHelper.getInstance().showToast(activity, R.string.payed);
					// Sets the time 30 days ahead. The 30L keeps the product in long arithmetic:
					// 2,592,000,000 ms would overflow an int.
					long time = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
					SettingsStore.getInstance().setMonthTime(activity, time);
					SettingsStore.getInstance().setMonth(activity, valueOne);
					Intent intent = new Intent();
					intent.putExtra("book_id", book);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					ProgressHelper.dismiss();
				} else {
					retryQuery();
				}
			} else {
				ProgressHelper.dismiss();
				ToastHelper.getInstance().showToast(activity, R.string.network_error);
			}
			break;
		}
	}

}
