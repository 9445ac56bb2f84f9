// Replacement of an outside library (com.alex.http): a GET whose UTF-8 body goes to the handler.
package com.alex.http;

import android.os.Bundle;

public class AGetRequest extends AHttpRequest {

	public AGetRequest(long id, String url, AHttpListener listener, AHandleable handler, Bundle extra) {
		super(id, url, listener, handler, extra);
	}
}
