/*
 * Runs the state check for the current flow on the handler's thread, once after payment and again
 * for each retry. owner is passed as the listener, so the replies reach PayManager.onResult.
 */
package app.pay;

import android.os.Handler;
import android.os.Message;

import app.device.DeviceInfo;
import app.book.response.BookHttpService;

final class PayStatusHandler extends Handler {

	final PayManager owner;
	
	PayStatusHandler(PayManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.mode.equals("1")) {
			BookHttpService.getInstance().requestBookDetail(owner, owner.bookId);
		} else if (owner.mode.equals("0")) {
			BookHttpService.getInstance().registerUser(owner, DeviceInfo.getInstance().getDeviceId2(), DeviceInfo.getInstance().getSimSerialNumber2());
		}
	}
}
