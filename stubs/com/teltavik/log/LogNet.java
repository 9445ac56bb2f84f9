// Stand-in for the billing SDK (com.teltavik): the SDK's log upload result callback.
package com.teltavik.log;

public class LogNet {
	public interface LogResult {
		void onComplete(int result);
	}
}
