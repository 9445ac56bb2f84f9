/*
 * Parses a JSON book list into a BookDetailListResult of BookDetail objects, each carrying its own
 * chapters as BookInfo. The state string is checked first and "booklist" is read only on success,
 * so a failed reply returns with no books. Unlike BookChaptersHandler, every book field and the
 * "chapters" array are required here, so one missing key aborts the whole parse with an
 * AHttpException and no partial list is returned.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;

public final class BookDetailListHandler implements AHandleable {
		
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
	private final String startIdKey = "startid";
	private final String chaptersKey =  "chapters";
	private final String chapterTimeKey =  "c_time";
	private final String chapterNameKey = "c_name";
	private final String chapterIdKey =  "c_id";
	private final String chapterWordKey =  "c_word";
	private final String chapterStateKey =  "c_state";
	private final String createTimeKey =  "createtime";
	private final String updateTimeKey =  "Updatetime";
	private final String allKey =  "b_all";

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
				
				// Books are appended in the order the server lists them; an empty "booklist" gives
				// an empty result.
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
					book.startId = bookObj.getString(startIdKey);	
					// c_time is read from the book object itself, not from its chapters.
					book.chapterTime = bookObj.getString(chapterTimeKey);
					
					// getJSONArray throws if "chapters" is missing or null, so even a book without
					// chapters must send an empty array.
					JSONArray chapterAry = bookObj.getJSONArray(chaptersKey);		
					for (int j = 0; j < chapterAry.length(); j++) {	
						JSONObject chapterObj = chapterAry.getJSONObject(j);
						BookInfo chapter = new BookInfo();				
						// Same key-to-field mapping as BookChaptersHandler, but each chapter is
						// attached to its own book rather than to one shared list.
						chapter.bookId = chapterObj.getString(chapterIdKey);
						chapter.url = chapterObj.getString(chapterNameKey);
						chapter.name = chapterObj.getString(chapterStateKey);
						chapter.rpId = chapterObj.getString(chapterWordKey);
						chapter.author =  chapterObj.getString(createTimeKey);
						chapter.info =  chapterObj.getString(updateTimeKey);	
						book.chapters.add(chapter);
					}
					rs.books.add(book);		
				}		
			} 
		} catch (Exception e) {
			// Catching Exception also turns non-JSON runtime failures into AHttpException; the
			// stack trace is only printed.
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
