package app.pay;

import java.util.TimerTask;

final class RetryTask extends TimerTask {

	final PayManager owner;
	
	RetryTask(PayManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.resultHandler.sendEmptyMessage(0);
	}
}
