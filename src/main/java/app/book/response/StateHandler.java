/*
 * Parses replies that carry only a state, returning a plain BaseResult whose isSuccess tells
 * whether "datastate" was "1". The raw reply text is logged through ALog before parsing.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;
import com.alex.log.ALog;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class StateHandler implements AHandleable {
		
	private final String stateKey = "datastate";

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
		ALog.e(string);
		BaseResult rs = new BaseResult();
		try {
			JSONObject root = new JSONObject(string);
			// Stored whatever its value; only malformed JSON or a missing key becomes
			// AHttpException.
			rs.dataState = root.getString(stateKey);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
