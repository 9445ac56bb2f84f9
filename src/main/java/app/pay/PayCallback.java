/*
 * Receives the payment SDK's outcome, reports it to the server against the current order, and
 * starts polling for the granted state through the manager's result handler.
 */
package app.pay;

import com.alex.log.ALog;
import com.teltavik.unipay_sdk.UniPay.UniPayCallBack;

import qd.cb.R;
import app.book.response.BookHttpService;
import app.view.ProgressHelper;

final class PayCallback implements UniPayCallBack {

	final PayManager manager;
		
	PayCallback(PayManager manager) {
		this.manager = manager;
	}

	@Override
	public void PayResult(int result, String msg) {
		ALog.e("result:" + result + "   msg:" + msg);
		// orderId was set from the server's order reply just before the SDK was started.
		BookHttpService.getInstance().requestPayStatus(manager, manager.orderId, "" + result, msg);
		// The purchase or monthly state is granted once the server confirms it.
		ProgressHelper.show(manager.activity, R.string.auth);
		manager.resultHandler.sendEmptyMessage(0);
	}

}
