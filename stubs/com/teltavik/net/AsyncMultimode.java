// Stand-in for the billing SDK (com.teltavik): sends one HTTP request on a worker thread and hands the answer to a listener there.
package com.teltavik.net;

import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncMultimode {

	public interface RequestListener {
		void onComplete(InputStream response);

		void onError(Exception e);
	}

	public void request(final String url, final String method, final Bundle params, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					StringBuilder query = new StringBuilder();
					if (params != null) {
						for (String key : params.keySet()) {
							query.append(query.length() == 0 ? "" : "&").append(key).append('=')
									.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
						}
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
					conn.setRequestMethod(method);
					listener.onComplete(conn.getInputStream());
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
