/*
 * Parses a JSON book list into a BookDetailListResult, the same result type BookDetailListHandler
 * builds, filling the same BookDetail fields except startid and chapters. Each book's optional
 * "book" array becomes BookItem entries carrying url, rp_id, b_id and b_name only. Success is
 * checked on the state string before "booklist" is touched, and any parse failure is printed and
 * rethrown as AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;
import com.alex.log.ALog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookDetail;
import app.netbook.sync.BookItem;

/** 解析书列表，每本书可带有一组子书，子书放入该书的 subBooks 中 */
public final class BookWithSubBooksHandler implements AHandleable {
		
	private final String stateKey = "datastate";
	private final String listKey = "booklist";
	private final String urlKey = "b_url";
	private final String rpIdKey = "rp_id";
	private final String bookIdKey = "b_id";
	private final String nameKey = "b_name";
	private final String authorKey = "b_author";
	private final String infoKey = "b_info";
	private final String typeKey = "b_type";
	private final String buyKey = "b_buy";
	private final String bookStateKey = "b_state";
	private final String bookWordKey = "b_word";
	private final String priceKey = "b_price";
	private final String updateKey = "b_update";
	private final String isDownKey = "b_isdown";
	private final String allKey =  "b_all";
	private final String chapterTimeKey =  "c_time";
	/**
	 * Nested array inside each book; its entries reuse the top-level url, id and name keys.
	 */
	private final String bookKey =  "book";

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
		BookDetailListResult rs = new BookDetailListResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				JSONArray array = root.getJSONArray(listKey);
				
				for(int i=0; i<array.length(); i++){
					JSONObject bookObj = array.getJSONObject(i);
					BookDetail book = new BookDetail();
					book.author = bookObj.getString(authorKey);
					book.buy = bookObj.getString(buyKey);
					book.bookId = bookObj.getString(bookIdKey);
					book.info = bookObj.getString(infoKey);
					book.name = bookObj.getString(nameKey);
					book.price = bookObj.getString(priceKey);
					book.rpId = bookObj.getString(rpIdKey);
					book.bookState = bookObj.getString(bookStateKey);
					book.type = bookObj.getString(typeKey);
					book.update = bookObj.getString(updateKey);
					book.isDown = bookObj.getString(isDownKey);
					book.url = bookObj.getString(urlKey);
					book.bookWord = bookObj.getString(bookWordKey);
					book.all = bookObj.getString(allKey);
					// c_time is required on every book here too, read from the book object.
					book.chapterTime = bookObj.getString(chapterTimeKey);
					// A missing or JSON null "book" leaves subBooks empty; any other non-array
					// value throws.
					if (!bookObj.isNull(bookKey)) {
						JSONArray subBookArray = bookObj.getJSONArray(bookKey);		
						for (int j = 0; j < subBookArray.length(); j++) {	
							JSONObject subBookObj = subBookArray.getJSONObject(j);
							BookItem subBook = new BookItem();				
							// Sub-books are not given author or info, so those BookItem fields
							// keep their defaults.
							subBook.url = subBookObj.getString(urlKey);	
							subBook.rpId = subBookObj.getString(rpIdKey);
							subBook.bookId = subBookObj.getString(bookIdKey);
							subBook.name = subBookObj.getString(nameKey);
							// Logs each sub-book URL through ALog at error level; the result is
							// unaffected.
							ALog.e(subBook.url);
							book.subBooks.add(subBook);
						}
					}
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
