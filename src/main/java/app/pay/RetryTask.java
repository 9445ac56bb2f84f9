/*
 * Timer task for one scheduled retry. It hands the state check back to the manager's handler,
 * because it runs on the timer thread.
 */
package app.pay;

import java.util.TimerTask;

final class RetryTask extends TimerTask {

	final PayManager owner;
	
	RetryTask(PayManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A closed order screen ends the polling: nothing is left to report the answer to.
		if (owner.activity.isFinishing()) {
			// Cancelling stops the timer thread and drops any retry still queued.
			owner.timer.cancel();
			return;
		}
		owner.resultHandler.sendEmptyMessage(0);
	}
}
