/*
 * Parses a payment reply into a PayResult, reading payid and reurl from the root object only when
 * the state string marks success. A missing key or malformed JSON raises JSONException, which is
 * printed and rethrown as AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayResultHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String payIdKey = "payid";
	private final String reurlKey =  "reurl";

	@Override
	public final int getContentType() {
		return 1;
	}

	@Override
	public final AHandledResult handle(long transactionId, InputStream is,Bundle data) {
		return null;
	}

	@Override
	public final AHandledResult handle(long transactionId, String string, Bundle data) throws AHttpException {
		PayResult rs = new PayResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				// Both keys are required once the state is "1"; on failure both fields stay null.
				rs.payId = root.getString(payIdKey);
				rs.reurl = root.getString(reurlKey);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
