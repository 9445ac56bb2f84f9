/*
 * Parses a reply carrying a user id into a UserIdResult, reading "userid" from the root only when
 * the state string marks success. Malformed JSON or a missing key is printed and rethrown as
 * AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserIdHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String userIdKey = "userid";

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
		UserIdResult rs = new UserIdResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				// userid is required on success; when the state is not "1", userId stays null.
				rs.userId = root.getString(userIdKey);			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
