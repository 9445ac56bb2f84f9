/*
 * Turns a JSON reply of book summaries into a BookListResult for the list requests built in
 * BookHttpService. The string handle method reads datastate first, fills page, total and the books
 * only on success, and converts any JSON error into AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;
import com.alex.log.ALog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.netbook.sync.BookItem;

public final class BookListHandler implements AHandleable {

	private final String statusKey = "datastate";

	private final String totalKey = "total";

	private final String pageKey = "no";

	private final String bookListKey = "booklist";

	private final String bookUrlKey = "b_url";

	private final String bookIdKey = "b_id";

	private final String rpIdKey = "rp_id";

	private final String bookNameKey = "b_name";

	private final String bookAuthorKey = "b_author";

	private final String bookInfoKey = "b_info";

	/**
	 * Null with the no-argument constructor; when set, it is copied into each successful result's
	 * type.
	 */
	private String bookType;

	public BookListHandler() {

	}

	public BookListHandler(String type) {
		this.bookType = type;
	}

	@Override
	public final int getContentType() {
		return 1;
	}

	@Override
	public final AHandledResult handle(long id, String content, Bundle bundle)
			throws AHttpException {

		ALog.e(content);

		BookListResult result = new BookListResult();

		try {
			JSONObject object = new JSONObject(content);

			result.dataState = object.getString(statusKey);

			// On a failing state only dataState is set: books stays empty, page and total stay 0,
			// and type stays null even when bookType was given.
			if(result.isSuccess()) {
				if(bookType != null) {
					result.type = bookType;
				}

				result.page = object.getInt(pageKey);

				result.total = object.getInt(totalKey);

				JSONArray bookListArray = object.getJSONArray(bookListKey);

				// Every field is read with getString, so one book missing any of the six keys
				// throws JSONException and the whole reply is rejected, not just that book.
				for(int i = 0; i < bookListArray.length(); i++) {
					JSONObject bookObject = bookListArray.getJSONObject(i);

					BookItem book = new BookItem();

					book.bookId = bookObject.getString(bookIdKey);

					book.url = bookObject.getString(bookUrlKey);

					book.rpId = bookObject.getString(rpIdKey);

					book.name = bookObject.getString(bookNameKey);

					book.author = bookObject.getString(bookAuthorKey);

					book.info = bookObject.getString(bookInfoKey);

					result.books.add(book);
				}
			}

		} catch(JSONException e) {

			e.printStackTrace();

			// The caller gets AHttpException and no partial result.
			throw new AHttpException();

		}

		return new AHandledResult(null, null, result);
	}

	@Override
	public final AHandledResult handle(long id, InputStream inputStream,
									   Bundle bundle) {
		// Stream content isn't parsed; this variant always returns null.
		return null;
	}
}
