/*
 * Closes the progress dialog on the handler's thread, whatever message arrives.
 */
package app.pay;

import android.os.Handler;
import android.os.Message;

import app.view.ProgressHelper;

final class DismissHandler extends Handler {

	final PayManager owner;
	
	DismissHandler(PayManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		ProgressHelper.dismiss();
	}
}
