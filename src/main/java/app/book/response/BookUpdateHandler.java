/*
 * Parses a book-update reply into a BookUpdateResult, copying four string fields from the first
 * "booklist" entry once the state string marks success. Only JSONException is caught here and
 * rethrown as AHttpException after printing.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookUpdateHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String listKey = "booklist";
	private final String isUpdateKey = "isupdate";
	private final String sumKey = "sum";
	private final String delIdKey =  "del_id";
	private final String timeKey = "time";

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
		BookUpdateResult rs = new BookUpdateResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				// Only the first entry is read: later entries are ignored, and an empty list makes
				// getJSONObject(0) throw.
				JSONObject book = root.getJSONArray(listKey).getJSONObject(0);
				rs.isUpdate = book.getString(isUpdateKey);
				// isupdate, sum, time and del_id are all required; any missing one aborts the
				// parse.
				rs.sum = book.getString(sumKey);
				rs.time = book.getString(timeKey);
				rs.delId = book.getString(delIdKey);				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
