// Replacement of an outside library (com.alex.http): a POST sending name/value pairs as a form body.
package com.alex.http;

import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class APostRequest extends AHttpRequest {

	private List<NameValuePair> pairs;

	public APostRequest(long id, String url, AHttpListener listener, AHandleable handler, Bundle extra) {
		super(id, url, listener, handler, extra);
	}

	public void setPostUrlEncodedFormEntity(List<NameValuePair> pairs) {
		this.pairs = pairs;
	}

	@Override
	void send(HttpURLConnection c) throws IOException {
		StringBuilder form = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.setFixedLengthStreamingMode(body.length);
		OutputStream out = c.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}
}
