/*
 * Parses a JSON book list into a BookSummaryListResult, turning each "booklist" entry into a
 * BookItem with url, ids, name, author and info. The list is read only when the state string marks
 * success; otherwise the result carries just dataState and no books. All six book fields are
 * required, and any missing key or malformed JSON is printed and rethrown as AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookItem;

public final class BookSummaryListHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String listKey = "booklist";
	private final String urlKey = "b_url";
	private final String rpIdKey = "rp_id";
	private final String bookIdKey = "b_id";
	private final String nameKey = "b_name";
	private final String authorKey = "b_author";
	private final String infoKey = "b_info";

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
		BookSummaryListResult rs = new BookSummaryListResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				// An empty array is accepted and leaves books empty; a missing "booklist" throws.
				JSONArray array = root.getJSONArray(listKey);
				for(int i=0; i<array.length(); i++){
					JSONObject summary = array.getJSONObject(i);
					BookItem book = new BookItem();
					book.url = summary.getString(urlKey);
					book.rpId = summary.getString(rpIdKey);
					book.bookId = summary.getString(bookIdKey);
					book.name = summary.getString(nameKey);
					book.author = summary.getString(authorKey);
					book.info = summary.getString(infoKey);
					// BookItem entries go into an untyped Vector, so readers must cast them back.
					rs.books.add(book);	
				}				
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
