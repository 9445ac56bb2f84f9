/*
 * Parses a monthly-subscription status reply into a MonthStateResult, reading its fields straight
 * from the root object rather than from a list. Nothing beyond the state string is read when the
 * state is not "1".
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONObject;

public final class MonthStateHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String userKeyKey = "userkey";
	private final String monthStateKey = "monthstate";
	private final String timeKey = "time";
	private final String monthTimeKey =  "monthtime";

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
		MonthStateResult rs = new MonthStateResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				// All four fields are required on success; a missing one aborts the parse with
				// AHttpException.
				rs.userKey = root.getString(userKeyKey);
				rs.monthState = root.getString(monthStateKey);
				rs.time = root.getString(timeKey);	
				// getLong accepts a JSON number or a numeric string; any other value throws.
				rs.monthTime = root.getLong(monthTimeKey);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
